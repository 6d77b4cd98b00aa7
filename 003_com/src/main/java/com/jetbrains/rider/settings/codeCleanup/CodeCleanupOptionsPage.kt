package com.jetbrains.rider.settings.codeCleanup

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.ui.CollectionListModel
import com.intellij.ui.components.JBList
import com.jetbrains.rider.actions.impl.cleanup.getBackendCodeCleanupService
import com.jetbrains.rider.settings.RiderSettingsBundle
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

class CodeCleanupOptionsPage(private val selectedProfileName: String?, private val addSetAsDefaultAction: Boolean) : Configurable {
  /** The profile selected when the page was closed (the one opened when the user chose none). */
  var lastSelectedProfileName: String? = selectedProfileName
    private set

  private val profiles = JBList<String>()
  private val panel = JPanel(BorderLayout()).apply { add(profiles, BorderLayout.CENTER) }

  init {
    profiles.addListSelectionListener { if (!it.valueIsAdjusting) profiles.selectedValue?.let { name -> selectProfile(name) } }
  }

  override fun getDisplayName(): String = RiderSettingsBundle.message("CodeCleanupOptionsPage.displayName")

  override fun createComponent(): JComponent = panel

  override fun reset() {
    val project = CommonDataKeys.PROJECT.getData(DataManager.getInstance().getDataContext(panel)) ?: return
    val names = runBlockingCancellable { project.getBackendCodeCleanupService().getCodeCleanupProfiles(false) }.map { it.fullName }
    profiles.model = CollectionListModel(names)
    profiles.setSelectedValue(lastSelectedProfileName, true)
  }

  override fun isModified(): Boolean = false

  override fun apply() {}

  fun selectProfile(name: String) {
    lastSelectedProfileName = name
  }
}
