package com.jetbrains.thinclient.unattendedHost.controlCenter

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.util.Key
import com.jetbrains.thinclient.unattendedHost.controlCenter.ui.HostLabelDropdown
import java.awt.Color
import javax.swing.JComponent

/** The status text of the host and its colour. */
data class StatusLabelUpdate(val text: String, val color: Color)

/** The toolbar widget of an unattended host: its name and status; a click opens the control center. */
class UnattendedHostMenuLabelAction : AnAction(), CustomComponentAction {
  /** How many times the control center was asked for. */
  @Volatile var opened: Int = 0
    private set

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent = HostLabelDropdown(this, place, presentation)

  override fun update(e: AnActionEvent) {
    val text = menuLabelText()
    e.presentation.isEnabledAndVisible = text != null
    e.presentation.text = text
  }

  override fun actionPerformed(e: AnActionEvent) { opened++ }

  companion object {
    @JvmField val STATUS_KEY: Key<StatusLabelUpdate> = Key.create("UnattendedHostMenuLabelAction.status")
    @Volatile private var labelText: String? = null

    /** The host's name for the widget; null while there is no host. */
    fun menuLabelText(): String? = labelText
    fun setMenuLabelText(text: String?) { labelText = text }
  }
}
