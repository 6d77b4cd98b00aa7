/*
 * Applies runtime hot reload deltas to a web app's server process and forwards them to the browser
 * through the refresh agent host. buildDelta asks the server service for a delta, signals the
 * agent host when the build fails, and wraps the server result. Applying that wrapper first
 * applies the server's changes, then fetches the delta for the build id from the backend and
 * pushes it to the agent host. collectFiles returns an empty result for failed builds and a web
 * files result otherwise.
 */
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
    /**
     * Returns the server's apply result unchanged; the browser steps run after it and do not
     * affect what is returned.
     */
    override suspend fun doApplyChanges(buildId: Int): HotReloadApplyResult {
        val applyResult = serverResult.applyChanges()
        // The browser's delta comes from the backend service keyed by buildId, not from
        // serverResult.
        val deltaUpdates = backendService.getHotReloadDelta.startSuspending(buildId)
        agentHost.applyDeltaUpdates(deltaUpdates)
        // The agent host is notified only after the delta updates have been handed to it.
        agentHost.notifyUpdated()
        return applyResult
    }
}

/**
 * The hot reload service of a web app run without the debugger: the server process builds the
 * delta, and the browser gets it through the refresh agent.
 */
class WebRuntimeHotReloadService(
    private val project: com.intellij.openapi.project.Project,
    private val agentHost: BrowserRefreshAgentHost,
    private val serverService: com.jetbrains.rider.debugger.editAndContinue.RuntimeHotReloadService
) : com.jetbrains.rider.debugger.editAndContinue.DotNetHotReloadService() {
    override suspend fun buildDelta(lifetime: com.jetbrains.rd.util.lifetime.Lifetime): HotReloadBuildDeltaResultPerProcess {
        val serverResult = serverService.buildRuntimeDelta(lifetime)
        // A failed build is still wrapped and returned; the agent host is only told that an error
        // occurred.
        if (serverResult.kind == com.jetbrains.rider.debugger.editAndContinue.HotReloadBuildDeltaKind.Failed)
            agentHost.notifyErrorOccurred()
        return WebRuntimeBuildDeltaResult(agentHost, serverService.backendService, serverResult)
    }

    override suspend fun collectFiles(buildResult: HotReloadBuildDeltaResultPerProcess,
                                      documentChanges: List<com.jetbrains.rider.debugger.editAndContinue.DocumentChange>,
                                      lifetime: com.jetbrains.rd.util.lifetime.Lifetime) =
        if (buildResult.result.kind == com.jetbrains.rider.debugger.editAndContinue.HotReloadBuildDeltaKind.Failed)
            com.jetbrains.rider.debugger.editAndContinue.HotReloadFilesCollectionResult.empty()
        else
            WebRuntimeFilesCollectionResult(project, documentChanges, agentHost)
}
