// Stand-in for the protocol platform's list-cell renderers of controls.
package com.jetbrains.rd.ui.bindable.views.listControl.renderers

import com.jetbrains.ide.model.uiautomation.BeArrowControl
import com.jetbrains.rd.platform.colors.toColor
import javax.swing.JComponent
import javax.swing.JPanel

/** Renders a control as a list cell: a component of its own made from the model. */
abstract class RdMultiRenderer<C : JComponent, T> {
  abstract fun render(model: T): C
}

class BeArrowRenderer : RdMultiRenderer<JPanel, BeArrowControl>() {
  override fun render(model: BeArrowControl): JPanel = JPanel().also { it.background = model.leftColor.toColor() }
}
