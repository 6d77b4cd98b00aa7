package com.jetbrains.rider.stacktrace

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory
import javax.swing.Icon
import javax.swing.JScrollPane
import javax.swing.JTextArea

object RiderStacktraceUtil {
  const val TOOL_WINDOW_ID = "Stack Trace"

  @JvmField val RIDER_CONSOLE_VIEW_DATA_KEY: Key<Boolean> = Key.create("RIDER_CONSOLE_VIEW_DATA_KEY")

  /** The project's stack trace tool window, registered on first use. */
  fun getToolWindow(project: Project): ToolWindow {
    val manager = ToolWindowManager.getInstance(project)
    return manager.getToolWindow(TOOL_WINDOW_ID) ?: manager.registerToolWindow(TOOL_WINDOW_ID, null)
  }

  fun addAnalyzeExceptionTab(project: Project, title: String, stacktrace: String, icon: Icon?, toolWindow: ToolWindow = getToolWindow(project)) {
    val text = JTextArea(stacktrace).apply { isEditable = false }
    val content = ContentFactory.getInstance().createContent(JScrollPane(text), title, false)
    content.icon = icon
    toolWindow.contentManager.addContent(content)
    toolWindow.contentManager.setSelectedContent(content)
    toolWindow.show()
  }
}
