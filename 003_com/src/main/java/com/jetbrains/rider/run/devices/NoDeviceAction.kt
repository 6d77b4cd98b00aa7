package com.jetbrains.rider.run.devices

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

class NoDeviceAction(private val text: String, private val icon: Icon? = null) : AnAction(text, null, icon) {
  override fun update(e: AnActionEvent) {
    e.presentation.setText(text)
    e.presentation.setIcon(icon)
    e.presentation.setEnabled(false)
  }

  override fun actionPerformed(e: AnActionEvent) {}

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
