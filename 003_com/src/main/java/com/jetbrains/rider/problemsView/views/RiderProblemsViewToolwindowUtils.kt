package com.jetbrains.rider.problemsView.views

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager

object RiderProblemsViewToolwindowUtils {
  const val TOOL_WINDOW_ID = "Problems View"

  fun selectToolsetFileTab(project: Project) {
    ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)?.show()
  }
}
