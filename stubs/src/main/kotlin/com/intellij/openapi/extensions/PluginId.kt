// Stand-in for the platform's plugin id.
package com.intellij.openapi.extensions

data class PluginId(val idString: String) {
  override fun toString(): String = idString

  companion object {
    @JvmStatic fun getId(idString: String): PluginId = PluginId(idString)
  }
}
