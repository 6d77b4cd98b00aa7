// Stand-in for the platform's target presentation: the text and icon that name a target.
package com.intellij.platform.backend.presentation

import javax.swing.Icon

class TargetPresentation private constructor(val presentableText: String, val icon: Icon?, val containerText: String?) {
  class Builder internal constructor(private val text: String) {
    private var icon: Icon? = null
    private var containerText: String? = null
    fun icon(icon: Icon?): Builder = also { this.icon = icon }
    fun containerText(text: String?): Builder = also { containerText = text }
    fun presentation(): TargetPresentation = TargetPresentation(text, icon, containerText)
  }

  companion object {
    @JvmStatic fun builder(presentableText: String): Builder = Builder(presentableText)
  }
}
