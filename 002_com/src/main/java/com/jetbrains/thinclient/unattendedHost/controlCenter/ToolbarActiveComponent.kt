/*
 * Wraps an action toolbar for use as a popup's active component, handing back the toolbar's own
 * component after making it transparent and borderless.
 */
package com.jetbrains.thinclient.unattendedHost.controlCenter

import com.intellij.ide.b.V
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.ui.ActiveComponent
import com.intellij.util.ui.JBUI

import javax.swing.JComponent

class ToolbarActiveComponent(private val rightActionToolbar: ActionToolbar) : ActiveComponent.Adapter() {

  override
  fun getComponent(): JComponent {
    val l = 81279380072259L
    val component: JComponent = rightActionToolbar.getComponent()
    val s = UnattendedHostMenuLabelAction.menuLabelText()
    // These settings are reapplied on every call, so any opacity or border set elsewhere on this
    // component is overwritten.
    component.setOpaque(false)
    component.setBorder(JBUI.Borders.empty())
    if (V.G() == null) {
      UnattendedHostMenuLabelAction.setMenuLabelText("")
    }
    return component
  }
}
