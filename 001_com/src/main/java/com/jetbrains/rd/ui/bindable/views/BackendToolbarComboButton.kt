/*
 * Wraps a ToolbarComboButton so that each click fires the model's doAction signal, carrying the
 * button's bounds in screen coordinates.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.wm.impl.DefaultToolbarComboButtonModel
import com.intellij.openapi.wm.impl.ToolbarComboButton
import com.jetbrains.ide.model.uiautomation.BeToolbarComboButton
import com.jetbrains.rd.ide.model.RectangleModel
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.ui.bindableUi.views.utils.toModel
import java.awt.Rectangle
import javax.swing.JComponent

private class BackendToolbarComboButton(val viewModel: BeToolbarComboButton) : ToolbarComboButton(DefaultToolbarComboButtonModel()) {
  init {
    model.addActionListener {
      viewModel.doAction.fire(currentBounds())
    }
  }

  /**
   * Computed at click time, from locationOnScreen and size. Swing only provides locationOnScreen
   * while the component is showing.
   */
  private fun currentBounds(): RectangleModel = Rectangle(locationOnScreen, size).toModel()
}

/** Makes the toolbar combo button of a backend BeToolbarComboButton control. */
class BackendToolbarComboButtonViewControl : ViewBinder<BeToolbarComboButton> {
  /**
   * No lifetime is used; each bind builds a fresh button attached to the model.
   */
  override fun bind(viewModel: BeToolbarComboButton, lifetime: Lifetime): JComponent = BackendToolbarComboButton(viewModel)
}
