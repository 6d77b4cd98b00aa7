package com.jetbrains.rider.settings.typingAssists

import com.intellij.openapi.options.Configurable
import javax.swing.JComponent
import javax.swing.JPanel

/** The typing assistance page that stands in the place of the platform's smart keys page. */
class RiderEditorSmartKeysConfigurable : Configurable {
  override fun getDisplayName(): String = "Typing Assistance"
  override fun createComponent(): JComponent = JPanel()
  override fun isModified(): Boolean = false
  override fun apply() {}
}
