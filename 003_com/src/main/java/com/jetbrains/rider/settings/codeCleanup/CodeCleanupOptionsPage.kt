package com.jetbrains.rider.settings.codeCleanup

import com.intellij.openapi.options.Configurable
import com.jetbrains.rider.settings.RiderSettingsBundle
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** The settings page of cleanup profiles, opened on the profile named [selectedProfileName]. */
class CodeCleanupOptionsPage(private val selectedProfileName: String?, private val addSetAsDefaultAction: Boolean) : Configurable {
  /** The profile selected when the page was closed (the one opened when the user chose none). */
  var lastSelectedProfileName: String? = selectedProfileName
    private set

  override fun getDisplayName(): String = RiderSettingsBundle.message("CodeCleanupOptionsPage.displayName")

  override fun createComponent(): JComponent = JPanel().apply { add(JLabel(selectedProfileName ?: "")) }

  override fun isModified(): Boolean = false

  override fun apply() {}

  fun selectProfile(name: String) {
    lastSelectedProfileName = name
  }
}
