// Stand-in for the platform's code insight texts that the parts show, by key.
package com.intellij.codeInsight

object CodeInsightBundle {
  private val texts = mapOf(
    "inlay.hints.disable.action.text" to "disable hints",
    "inlay.hints.enable.action.text" to "enable hints",
  )
  @JvmStatic fun message(key: String, vararg params: Any?): String = java.text.MessageFormat.format(texts[key] ?: key, *params)
}
