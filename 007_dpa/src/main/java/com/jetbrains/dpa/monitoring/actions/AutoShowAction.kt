/*
 * Binds a check mark to the monitoring model's toolwindowAutoOpen flag on the current solution.
 * Its state is read from the model on each update and written back when the user clicks.
 */
package com.jetbrains.dpa.monitoring.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.solution

class AutoShowAction :
    ToggleAction(MonitoringToolBundle.message("action.MonitoringTool.AutoShow.text")) {

    /**
     * BGT lets the platform call update and isSelected off the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun isSelected(e: AnActionEvent): Boolean {
        val project = e.project ?: return false
        val model = project.solution.monitoringToolModel
        // If the property has no value yet, the item shows as unchecked.
        return model.toolwindowAutoOpen.valueOrNull ?: false
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        val project = e.project ?: return
        val model = project.solution.monitoringToolModel
        // Inverts the value currently stored in the model
        model.toolwindowAutoOpen.set(!(model.toolwindowAutoOpen.valueOrNull ?: false))
    }
}
