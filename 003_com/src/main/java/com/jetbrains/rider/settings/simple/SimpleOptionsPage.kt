package com.jetbrains.rider.settings.simple

import com.intellij.openapi.options.SearchableConfigurable
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * A settings page whose options the backend holds and shows ([pageId] names the backend's page).
 * The frontend page only frames it, so it has nothing of its own to apply.
 */
open class SimpleOptionsPage(private val name: String, val pageId: String) : SearchableConfigurable {
  override fun getDisplayName(): String = name
  override fun getId(): String = pageId
  override fun createComponent(): JComponent = JPanel().apply { add(JLabel(name)) }
  override fun isModified(): Boolean = false
  override fun apply() {}
}
