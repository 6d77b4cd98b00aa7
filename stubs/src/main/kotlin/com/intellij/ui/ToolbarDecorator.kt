// Stand-in for the platform's list decorator: a panel with the list and its edit, add, remove and move buttons.
package com.intellij.ui

import com.intellij.openapi.actionSystem.AnActionEvent
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

/** A button of a decorated list; its action gets the button. */
open class AnActionButton(val text: String) {
  var isEnabled: Boolean = true
}

class ToolbarDecorator private constructor(private val component: JComponent) {
  private var editAction: ((AnActionButton) -> Unit)? = null

  fun setEditAction(action: (AnActionButton) -> Unit): ToolbarDecorator = apply { editAction = action }
  fun setEditActionUpdater(updater: (AnActionEvent) -> Boolean): ToolbarDecorator = this
  fun disableAddAction(): ToolbarDecorator = this
  fun disableRemoveAction(): ToolbarDecorator = this
  fun disableUpDownActions(): ToolbarDecorator = this

  fun createPanel(): JPanel {
    val panel = JPanel(BorderLayout())
    panel.add(component, BorderLayout.CENTER)
    editAction?.let { action ->
      val button = AnActionButton("Edit")
      panel.add(JButton(button.text).also { it.addActionListener { action(button) } }, BorderLayout.NORTH)
    }
    return panel
  }

  companion object {
    @JvmStatic fun createDecorator(component: JComponent): ToolbarDecorator = ToolbarDecorator(component)
  }
}
