/*
 * Defines a warning-styled action, labeled with the given text, that opens the toolset tab of the
 * problems tool window. Without a project in the event, it does nothing.
 */
package com.jetbrains.rider.run.multiPlatform.ios.devices

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rider.problemsView.views.RiderProblemsViewToolwindowUtils

internal class ShowToolsetProblemsViewAction(val text: String) : AnAction(text) {
  override fun update(e: AnActionEvent) {
    e.presentation.text = text
    e.presentation.icon = AllIcons.General.Warning
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    RiderProblemsViewToolwindowUtils.selectToolsetFileTab(project)
  }

  /**
   * Update is pinned to the UI thread, unlike the simulator issue action, which uses a background
   * thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }
}
