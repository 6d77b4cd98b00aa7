/*
 * Starts the memory profiling session that the tool window puts into the data context.
 * Availability is gated by SESSION_IS_MEMORY_PROFILING_AVAILABLE.
 */
package com.jetbrains.dpa.monitoring.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.dpa.monitoring.MonitoringToolBundle

class MemorySnapshotAction : AnAction() {
    override fun actionPerformed(event: AnActionEvent) {
        // With no session in the context, the click does nothing.
        event.getData(SESSION_MEMORY_PROFILING)?.start()
    }

    override fun update(event: AnActionEvent) {
        event.presentation.isVisible = true
        event.presentation.isEnabled = event.getData(SESSION_IS_MEMORY_PROFILING_AVAILABLE) ?: false
        event.presentation.text = MonitoringToolBundle.message("action.MonitoringTool.MemorySnapshot.text")
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
