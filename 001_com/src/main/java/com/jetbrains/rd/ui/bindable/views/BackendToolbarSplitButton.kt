/*
 * Wraps a ToolbarSplitButton and forwards its two parts to the model. The main part fires doAction
 * and the expand part fires doExpand, each with the button's screen bounds taken when the event
 * happens.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.wm.impl.DefaultToolbarSplitButtonModel
import com.intellij.openapi.wm.impl.ToolbarSplitButton
import com.jetbrains.ide.model.uiautomation.BeToolbarSplitButton
import com.jetbrains.rd.ide.model.RectangleModel
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toModel
import java.awt.Rectangle
import javax.swing.JComponent

private class BackendToolbarSplitButton(val viewModel: BeToolbarSplitButton) : ToolbarSplitButton(DefaultToolbarSplitButtonModel()) {
  init {
    model.addActionListener {
      viewModel.doAction.fire(currentBounds())
    }
    // The expand listener is separate from the action listener, so the backend can tell a press of
    // the main part from a press of the dropdown part.
    model.addExpandListener {
      viewModel.doExpand.fire(currentBounds())
    }
  }

  /**
   * locationOnScreen is only available while the button is showing.
   */
  private fun currentBounds(): RectangleModel = Rectangle(locationOnScreen, size).toModel()
}

/** Makes the toolbar split button of a backend BeToolbarSplitButton control. */
class BackendToolbarSplitButtonViewControl : ViewBinder<BeToolbarSplitButton> {
  override fun bind(viewModel: BeToolbarSplitButton, lifetime: Lifetime): JComponent = BackendToolbarSplitButton(viewModel)
}
