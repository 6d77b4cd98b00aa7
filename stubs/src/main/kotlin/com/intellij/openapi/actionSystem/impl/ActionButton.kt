// Stand-in for the platform's toolbar buttons of actions: a button that performs the action with its presentation.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.ide.DataManager
import java.awt.Dimension
import javax.swing.JButton

open class ActionButton(val action: AnAction, val presentation: Presentation, val place: String, minimumSize: Dimension) : JButton() {
  init {
    this.minimumSize = minimumSize
    icon = presentation.icon
    toolTipText = presentation.text
    isEnabled = presentation.isEnabled
    isVisible = presentation.isVisible
    addActionListener { click() }
  }

  /** Performs the action, as a click on the button does, telling the action listeners. */
  fun click() {
    val event = AnActionEvent(DataManager.getInstance().getDataContext(this), presentation, place)
    action.update(event)
    if (presentation.isEnabled) com.intellij.openapi.actionSystem.ex.ActionUtil.performDumbAwareWithCallbacks(action, event) { action.actionPerformed(event) }
  }
}

open class ActionButtonWithText(action: AnAction, presentation: Presentation, place: String, minimumSize: Dimension)
  : ActionButton(action, presentation, place, minimumSize) {
  init { text = presentation.text }
}
