// Stand-in for the platform's plugin offered by a plugin repository: its id, version and download address.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.PluginId

class PluginNode(val pluginId: PluginId, val name: String = pluginId.idString, val version: String? = null, val downloadUrl: String? = null) {
  override fun toString(): String = "PluginNode(${pluginId.idString}, $version)"
}
