/*
 * Builds the settings editor passed to ExeConfiguration: a tab group with the main settings editor
 * first and a logs panel second. The editors are added in that order, so they appear as two tabs
 * in that sequence.
 */
@file:JvmName("ExeConfigurationKt")

package com.jetbrains.rider.run.configurations.exe

import com.intellij.diagnostic.logging.LogConfigurationPanel
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.options.SettingsEditorGroup
import com.intellij.openapi.project.Project
import com.jetbrains.rider.run.RiderRunBundle
import java.awt.Dimension

fun createConfigurationEditor(project: Project): SettingsEditor<out RunConfiguration> {
  val runConfigurationEditor = ExeConfigurationEditor(project)
  val additionalTabComponents = SettingsEditorGroup<ExeConfiguration>()
  val loggingConfigurationPanel = LogConfigurationPanel<ExeConfiguration>()
  // A width of -1 leaves the width to the layout while asking for a 300-pixel height. The
  // invalidate call marks the panel so the new size is used at the next layout.
  loggingConfigurationPanel.component.preferredSize = Dimension(-1, 300)
  loggingConfigurationPanel.component.invalidate()
  additionalTabComponents.addEditor(RiderRunBundle.message("run-configuration-editor.groups.main.title"), runConfigurationEditor)
  additionalTabComponents.addEditor(RiderRunBundle.message("run-configuration-editor.groups.logs.title"), loggingConfigurationPanel)
  return additionalTabComponents
}
