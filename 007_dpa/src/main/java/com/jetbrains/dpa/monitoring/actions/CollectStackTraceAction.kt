/*
 * Asks StackTraceService to collect a stack trace for the process whose id the tool window puts
 * into the data context under SESSION_PROCESS_ID. Enablement comes from the
 * SESSION_IS_STACK_TRACE_COLLECTING_AVAILABLE flag in the same context.
 */
package com.jetbrains.dpa.monitoring.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.dpa.monitoring.services.StackTraceService

class CollectStackTraceAction : AnAction() {
    override fun actionPerformed(event: AnActionEvent) {
        // Without a project or a process id in the context, the click does nothing.
        val project = event.project ?: return
        val pid = getProcessId(event) ?: return

        // The collection runs as a UI-thread coroutine tied to the project's lifetime, not to this
        // action.
        project.lifetime.launchOnUi {
            StackTraceService.getInstance(project).collect(pid)
        }
    }

    override fun update(event: AnActionEvent) {
        event.presentation.isVisible = true
        // If the context has no flag, the action is disabled.
        event.presentation.isEnabled = event.getData(SESSION_IS_STACK_TRACE_COLLECTING_AVAILABLE) ?: false
        event.presentation.text = MonitoringToolBundle.message("action.MonitoringTool.CollectStackTrace.text")
    }

    private fun getProcessId(event: AnActionEvent) = event.getData(SESSION_PROCESS_ID)

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
