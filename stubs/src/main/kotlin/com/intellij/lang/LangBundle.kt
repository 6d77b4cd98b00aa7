// Stand-in for the platform's language texts that the parts show, by key.
package com.intellij.lang

object LangBundle {
  private val texts = mapOf("code.cleanup" to "Code Cleanup")
  @JvmStatic fun message(key: String, vararg params: Any?): String = java.text.MessageFormat.format(texts[key] ?: key, *params)
}
