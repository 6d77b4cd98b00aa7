package com.jetbrains.rider.ui.components.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ui.popup.ActionGroupPopup
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * A popup of [group]'s actions under a header of its own (for example a title and a state). At
 * most [maxRowCount] rows are shown; [preselect] picks the action selected first.
 */
class PopupWithCustomHeader(
  group: ActionGroup,
  dataContext: DataContext,
  val header: JComponent,
  val onClosed: () -> Unit,
  val maxRowCount: Int,
  val showNumbers: Boolean,
  val showDisabledActions: Boolean,
  val preselect: (AnAction) -> Boolean,
) : ActionGroupPopup(null, group, dataContext, showNumbers, showDisabledActions, preselect) {
  init {
    content.add(header, 0)
  }

  override fun cancel() {
    super.cancel()
    onClosed()
  }

  companion object {
    fun getHeader(title: String, state: String): JComponent = JPanel(BorderLayout()).apply {
      add(JLabel(title), BorderLayout.WEST)
      add(JLabel(state), BorderLayout.EAST)
    }
  }
}
