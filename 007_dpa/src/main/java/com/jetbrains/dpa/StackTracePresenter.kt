/*
 * Project service that shows the stack trace carried by a StacktraceRequest as an
 * analyze-exception tab in Rider's stack trace tool window. It may switch that window into split
 * mode first.
 */
package com.jetbrains.dpa

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowType
import com.jetbrains.rd.platform.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rider.model.StacktraceRequest
import com.jetbrains.rider.stacktrace.RiderStacktraceUtil

@Service(Service.Level.PROJECT)
class StackTracePresenter(project: Project) : ProtocolSubscribedProjectComponent(project) {
  companion object {
    fun getInstance(project: Project): StackTracePresenter = project.service<StackTracePresenter>()
  }

  fun showStackTrace(stacktraceRequest: StacktraceRequest) {
    val toolWindow = RiderStacktraceUtil.getToolWindow(project)
    // Split mode is turned on only for a window docked at the bottom that is not already split.
    // Floating or side-docked windows keep their layout.
    if (toolWindow.type == ToolWindowType.DOCKED && toolWindow.anchor == ToolWindowAnchor.BOTTOM && !toolWindow.isSplitMode) {
      toolWindow.setSplitMode(true, null)
    }
    // A null request title falls back to the localized generic issue caption.
    RiderStacktraceUtil.addAnalyzeExceptionTab(project, stacktraceRequest.title ?: DpaBundle.message("dpa.stacktrace.presenter.issue"),
                                               stacktraceRequest.stacktrace, null, toolWindow)
  }
}
