package com.jetbrains.rider.ui

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * A notification bar over an editor: [panelText] and a few actions (open a settings page, don't
 * show again, hide). Once "don't show again" is chosen, [keyName] keeps it from showing.
 */
class RiderEditorNotifier(private val project: Project, private val lifetime: Lifetime) {
  var panelText: String = ""
  var keyName: String = ""

  /** An action of the bar: its text and what it does; [closes] hides the bar after. */
  class BarAction(val text: String, val icon: Icon?, val closes: Boolean, val run: () -> Unit)

  val actions = mutableListOf<BarAction>()
  val shownPanels = mutableMapOf<FileEditor, JComponent>()

  private val dontShowKey get() = "RiderEditorNotifier.dontShow.$keyName"

  fun defineSettingsAction(icon: Icon?, configurableId: String, text: String, closes: Boolean) {
    actions += BarAction(text, icon, closes) { ShowSettingsUtil.getInstance().showSettingsDialog(project, configurableId) }
  }

  fun defineDontShowAgainAction(onChosen: () -> Unit) {
    actions += BarAction("Don't show again", null, true) {
      PropertiesComponent.getInstance().setValue(dontShowKey, true)
      onChosen()
    }
  }

  fun defineHideAction() {
    actions += BarAction("Hide", null, true) {}
  }

  val isSuppressed: Boolean get() = PropertiesComponent.getInstance().getBoolean(dontShowKey)

  /** Shows the bar over [editor] until it is hidden or the lifetime ends; nothing when suppressed. */
  fun showNotification(editor: FileEditor) {
    if (isSuppressed || !lifetime.isAlive || editor in shownPanels) return
    val panel = JPanel()
    panel.add(JLabel(panelText))
    for (action in actions) {
      panel.add(JButton(action.text, action.icon).apply {
        addActionListener {
          action.run()
          if (action.closes) hide(editor)
        }
      })
    }
    shownPanels[editor] = panel
    lifetime.onTermination { hide(editor) }
  }

  fun hide(editor: FileEditor) {
    shownPanels.remove(editor)?.let { it.parent?.remove(it) }
  }
}
