package com.jetbrains.rider.run.configurations

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project
import com.jetbrains.rider.debugger.editAndContinue.web.BrowserRefreshAgentHost

/**
 * Wraps the run's callback for a web app with hot reload: once the app's process has started, the
 * browser refresh agent lives until that process ends; then [callback] hears as before.
 */
class WebHotReloadProgramRunnerCallback(
    val project: Project,
    val browserRefreshHost: BrowserRefreshAgentHost,
    val pipeName: String,
    val callback: ProgramRunner.Callback?,
) : ProgramRunner.Callback {
    override fun processStarted(descriptor: RunContentDescriptor) {
        descriptor.processHandler?.addProcessListener(object : ProcessAdapter() {
            override fun processTerminated(event: ProcessEvent) {
                if (!browserRefreshHost.processHandler.isProcessTerminated) browserRefreshHost.processHandler.destroyProcess()
            }
        })
        callback?.processStarted(descriptor)
    }

    override fun processNotStarted(error: Throwable?) {
        if (!browserRefreshHost.processHandler.isProcessTerminated) browserRefreshHost.processHandler.destroyProcess()
        callback?.processNotStarted(error)
    }
}
