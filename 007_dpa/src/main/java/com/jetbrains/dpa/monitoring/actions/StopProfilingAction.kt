/*
 * Stops the current profiling session. The action shows only while that session is profiling and
 * is enabled only when the session reports it can stop.
 */
package com.jetbrains.dpa.monitoring.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.dpa.monitoring.MonitoringToolBundle

class StopProfilingAction: AnAction() {
    protected fun getSession(event: AnActionEvent) = event.getData(SESSION_PERFORMANCE_PROFILING)
    override fun actionPerformed(event: AnActionEvent) {
        getSession(event)?.stop()
    }
    override fun update(event: AnActionEvent) {
        // With no session, the presentation is left at its previous state.
        val session = getSession(event) ?: return
        event.presentation.isVisible = session.isUnderProfiling()
        // Each time, canStop comes from a fresh lookup of the same key, and a null session
        // disables the action.
        event.presentation.isEnabled = getSession(event)?.canStop ?: false
        event.presentation.text = MonitoringToolBundle.message("action.MonitoringTool.StopProfiling.text")
    }
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
