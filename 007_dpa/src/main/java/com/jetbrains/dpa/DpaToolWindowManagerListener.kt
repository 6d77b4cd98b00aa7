/*
 * Sets the model's isToolWindowVisible to true when the tool window with the given id is shown;
 * nothing here sets it back to false.
 */
package com.jetbrains.dpa

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.projectView.solution

class DpaToolWindowManagerListener(val project: Project) : ToolWindowManagerListener {
    override fun toolWindowShown(toolWindow: ToolWindow) {
        if (toolWindow.id == "Dynamic Program Analysis") {
            project.solution.dpaModel.isToolWindowVisible.set(true)
        }
    }
}
