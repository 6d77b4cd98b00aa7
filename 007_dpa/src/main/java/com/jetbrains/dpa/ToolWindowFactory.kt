package com.jetbrains.dpa

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.rider.model.ToolWindowTab

object ToolWindowFactory {
    const val TOOL_WINDOW_ID = "Dynamic Program Analysis"

    fun showTab(project: Project, tab: ToolWindowTab) {
        val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID) ?: return
        toolWindow.show()
        val contentManager = toolWindow.contentManager
        contentManager.contents.firstOrNull { it.displayName == tab.name }?.let { contentManager.setSelectedContent(it) }
    }
}
