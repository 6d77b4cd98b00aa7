// Stand-in for the platform's help tooltip: a description shown as the component's tool tip.
package com.intellij.ide

import javax.swing.JComponent

class HelpTooltip {
  private var description: String? = null

  fun setDescription(description: String?): HelpTooltip = also { this.description = description }

  fun installOn(component: JComponent) {
    component.toolTipText = description
    component.putClientProperty(HelpTooltip::class.java, this)
  }

  companion object {
    @JvmStatic fun dispose(component: JComponent) {
      if (component.getClientProperty(HelpTooltip::class.java) != null) {
        component.putClientProperty(HelpTooltip::class.java, null)
        component.toolTipText = null
      }
    }

    @JvmStatic fun hide(component: JComponent) {}
  }
}
