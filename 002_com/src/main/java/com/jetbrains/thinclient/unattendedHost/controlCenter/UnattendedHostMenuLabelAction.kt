package com.jetbrains.thinclient.unattendedHost.controlCenter

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Key
import com.intellij.ui.components.JBLabel
import com.jetbrains.thinclient.unattendedHost.controlCenter.ui.HostLabelDropdown
import com.jetbrains.thinclient.unattendedHost.controlCenter.ui.StatusLabel
import java.awt.Color
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingUtilities

data class StatusLabelUpdate(val text: String, val color: Color)

class UnattendedHostMenuLabelAction : AnAction(), CustomComponentAction {
  override fun createCustomComponent(presentation: Presentation, place: String): JComponent = HostLabelDropdown(this, place, presentation)

  override fun update(e: AnActionEvent) {
    val text = menuLabelText()
    e.presentation.isEnabledAndVisible = text != null
    e.presentation.text = text
    e.presentation.putClientProperty(STATUS_KEY, labelStatus)
  }

  // Opens the control center under the widget; it closes when the widget's window moves, unless it is detached.
  override fun actionPerformed(e: AnActionEvent) {
    val widget = e.inputEvent?.component as? JComponent ?: return
    val content = JPanel()
    content.add(JBLabel(menuLabelText().orEmpty()))
    labelStatus?.let { status -> content.add(StatusLabel().also { it.updateStatus(status.text, status.color) }) }
    val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(content, null).createPopup()
    val owner = SwingUtilities.getWindowAncestor(widget) ?: widget
    val listener = PopupDetachListener(popup)
    owner.addComponentListener(listener)
    popup.addListener(object : JBPopupListener {
      override fun onClosed(event: LightweightWindowEvent) = owner.removeComponentListener(listener)
    })
    popup.showUnderneathOf(widget)
  }

  companion object {
    @JvmField val STATUS_KEY: Key<StatusLabelUpdate> = Key.create("UnattendedHostMenuLabelAction.status")
    @Volatile private var labelText: String? = null
    @Volatile private var labelStatus: StatusLabelUpdate? = null

    fun menuLabelText(): String? = labelText
    fun setMenuLabelText(text: String?) { labelText = text }
    fun setMenuLabelStatus(status: StatusLabelUpdate?) { labelStatus = status }
  }
}
