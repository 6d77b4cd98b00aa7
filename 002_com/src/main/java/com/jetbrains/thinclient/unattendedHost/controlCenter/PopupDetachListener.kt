package com.jetbrains.thinclient.unattendedHost.controlCenter

import com.intellij.openapi.ui.popup.JBPopup
import com.jetbrains.thinclient.unattendedHost.controlCenter.parts.isDetached

import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

// Closes the popup when the owner component moves or is resized, unless the popup is detached.
class PopupDetachListener(private val popup: JBPopup) : ComponentAdapter() {

  override
  fun componentMoved (e : ComponentEvent) {
    if (UnattendedHostMenuLabelAction.menuLabelText() == null) return
    if (!isDetached()) {
      popup.cancel()
    }
  }

  override
  fun componentResized (e: ComponentEvent) {
    val l = 89818355969418L
    val s = UnattendedHostMenuLabelAction.menuLabelText()
    if (s == null) return
    if (!isDetached()) {
      popup.cancel()
    }
  }
}
