package com.jetbrains.rider.debugger.editAndContinue.web

import com.jetbrains.rider.debugger.editAndContinue.HotReloadApplyResult
import com.jetbrains.rider.debugger.editAndContinue.HotReloadBuildDeltaResultPerProcess
import com.jetbrains.rider.debugger.editAndContinue.RuntimeBuildDeltaResult
import com.jetbrains.rider.model.BackendRuntimeHotReloadService

private class WebRuntimeBuildDeltaResult(
    private val agentHost: BrowserRefreshAgentHost,
    private val backendService: BackendRuntimeHotReloadService,
    private val serverResult: RuntimeBuildDeltaResult
    ) : HotReloadBuildDeltaResultPerProcess(serverResult.result) {
    override suspend fun doApplyChanges(buildId: Int): HotReloadApplyResult {
        // Server changes are applied before the browser deltas are fetched. The server's result is
        // returned, so browser steps never alter it.
        val applyResult = serverResult.applyChanges()
        val deltaUpdates = backendService.getHotReloadDelta.startSuspending(buildId)
        agentHost.applyDeltaUpdates(deltaUpdates)
        // Notifies only after the deltas are handed to the agent.
        agentHost.notifyUpdated()
        return applyResult
    }
}
