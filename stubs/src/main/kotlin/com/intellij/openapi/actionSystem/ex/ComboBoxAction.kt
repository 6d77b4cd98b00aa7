// Stand-in for the platform's toolbar combo box action: performing it builds its popup group from the component's data.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import javax.swing.JComponent
import javax.swing.JPanel

abstract class ComboBoxAction : AnAction() {
  /** The group last shown, for the host to read. */
  var lastPopupGroup: DefaultActionGroup? = null
    private set

  protected abstract fun createPopupActionGroup(button: JComponent, dataContext: DataContext): DefaultActionGroup

  open fun shouldShowDisabledActions(): Boolean = false

  override fun actionPerformed(e: AnActionEvent) {
    lastPopupGroup = createPopupActionGroup(JPanel(), e.dataContext)
  }
}
