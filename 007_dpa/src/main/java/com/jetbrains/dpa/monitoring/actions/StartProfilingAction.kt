/*
 * Base for menu actions that start profiling in one fixed mode. update enables the action only
 * when the session data marks that mode available. actionPerformed stores the mode in the solution
 * model and then starts the session.
 */
package com.jetbrains.dpa.monitoring.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rider.model.PerformanceProfilingMode
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.solution

abstract class StartProfilingAction(val text: String, val mode: PerformanceProfilingMode) : AnAction() {
    protected fun getSession(event: AnActionEvent) = event.getData(SESSION_PERFORMANCE_PROFILING)
    override fun actionPerformed(event: AnActionEvent) {
        val session = getSession(event) ?: return
        val project = event.project ?: return
        // Storing the mode first lets StartProfilingComboAction reuse the last picked mode on its
        // next click.
        project.solution.monitoringToolModel.performanceProfilingMode.set(mode)
        session.start(mode)
    }
    override fun update(event: AnActionEvent) {
        event.presentation.isVisible = true
        // A missing data key gives null, and null is not equal to true, so the action is disabled.
        event.presentation.isEnabled = event.getData(when (mode) {
            PerformanceProfilingMode.Timeline -> SESSION_IS_TIMELINE_PROFILING_AVAILABLE
            PerformanceProfilingMode.Sampling -> SESSION_IS_SAMPLING_PROFILING_AVAILABLE
        }) == true
        event.presentation.text = text
    }
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
