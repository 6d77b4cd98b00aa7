// Stand-in for the platform's settings dialogs: the page is shown in a dialog that gives it the project, the user's pick in it is the setting standin.settings.choose, and it is applied when modified.
package com.intellij.openapi.options

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import javax.swing.JList
import javax.swing.JPanel

open class ShowSettingsUtil {
  /** Shows [configurable] for editing; the user picks the list item named by standin.settings.choose, if any; answers whether it was applied. */
  fun editConfigurable(project: Project?, configurable: Configurable): Boolean {
    val dialog = object : JPanel(BorderLayout()), UiDataProvider {
      override fun uiDataSnapshot(sink: DataSink) { sink[CommonDataKeys.PROJECT] = project }
    }
    configurable.createComponent()?.let { dialog.add(it, BorderLayout.CENTER) }
    configurable.reset()
    System.getProperty("standin.settings.choose")?.let { choice ->
      lists(dialog).firstNotNullOfOrNull { list -> (0 until list.model.size).firstOrNull { list.model.getElementAt(it).toString() == choice }?.let { list to it } }
        ?.let { (list, index) -> list.selectedIndex = index }
    }
    if (!configurable.isModified()) return false
    configurable.apply()
    return true
  }

  private fun lists(c: Component): List<JList<*>> =
    (if (c is JList<*>) listOf(c) else emptyList()) + ((c as? Container)?.components.orEmpty().flatMap { lists(it) })

  /** There is no settings dialog to open here. */
  fun showSettingsDialog(project: Project?, nameToSelect: String) {}

  companion object {
    private val instance = ShowSettingsUtil()
    @JvmStatic fun getInstance(): ShowSettingsUtil = instance
  }
}
