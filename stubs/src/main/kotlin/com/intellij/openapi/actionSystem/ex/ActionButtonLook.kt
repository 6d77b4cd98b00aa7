// Stand-in for the platform's look of action buttons: paints a button's background by its state.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionButtonComponent
import java.awt.Graphics
import javax.swing.JComponent

abstract class ActionButtonLook {
  /** Fills the component's background when it is hovered or pressed. */
  open fun paintBackground(g: Graphics, component: JComponent) {
    val state = (component as? ActionButtonComponent)?.getPopState() ?: ActionButtonComponent.NORMAL
    if (state == ActionButtonComponent.NORMAL) return
    g.color = component.background
    g.fillRect(0, 0, component.width, component.height)
  }

  open fun updateUI() {}

  companion object {
    @JvmField val SYSTEM_LOOK: ActionButtonLook = object : ActionButtonLook() {}
  }
}
