package com.jetbrains.dpa.monitoring.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.rider.model.MonitoringStartMode
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.solution

/**
 * One of three start-mode toggles that behave like radio options over model.startMode. It shows as
 * checked when the mode is Always, and choosing it writes Always.
 */
class StartModeAlwaysAction :
    ToggleAction(MonitoringToolBundle.message("action.MonitoringTool.StartMode.Always.text")) {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun isSelected(e: AnActionEvent): Boolean {
        val project = e.project ?: return false
        val model = project.solution.monitoringToolModel
        // An unset startMode matches none of the three options, so none is checked.
        return model.startMode.valueOrNull == MonitoringStartMode.Always
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        val project = e.project ?: return
        // Unchecking is ignored, so the mode changes only when another option is picked.
        if (!state)
            return

        val model = project.solution.monitoringToolModel
        // Writes straight to the solution-level model property.
        model.startMode.set(MonitoringStartMode.Always)
    }
}
