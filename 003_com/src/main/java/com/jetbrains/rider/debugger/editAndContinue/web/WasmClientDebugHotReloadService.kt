/*
 * Decorates a debug hot reload service so that each delta build is wrapped to apply through the
 * agent host, and so that file collection goes through the agent host unless the build failed. The
 * flow is build, then collect, then apply: the result from buildDelta is passed to collectFiles
 * and later applied through doApplyChanges on the wrapper it returns.
 */
package com.jetbrains.rider.debugger.editAndContinue.web

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.editAndContinue.DocumentChange
import com.jetbrains.rider.debugger.editAndContinue.DotNetDebugHotReloadService
import com.jetbrains.rider.debugger.editAndContinue.DotNetDebugProcessWrapper
import com.jetbrains.rider.debugger.editAndContinue.DotNetHotReloadService
import com.jetbrains.rider.debugger.editAndContinue.HotReloadBuildDeltaKind
import com.jetbrains.rider.debugger.editAndContinue.HotReloadBuildDeltaResultPerProcess
import com.jetbrains.rider.debugger.editAndContinue.HotReloadFilesCollectionResult

class WasmClientDebugHotReloadService(private val project: Project,
                                      private val agentHost: BrowserRefreshAgentHost,
                                      private val hotReloadService: DotNetDebugHotReloadService,
                                      private val processWrapper: DotNetDebugProcessWrapper) : DotNetHotReloadService() {

    override suspend fun buildDelta(lifetime: Lifetime): HotReloadBuildDeltaResultPerProcess {
        val result = hotReloadService.buildDelta(lifetime)
        // A failed build is reported to the agent host but is still returned wrapped, so callers
        // see the Failed kind unchanged.
        if (result.result.kind == HotReloadBuildDeltaKind.Failed)
            agentHost.notifyErrorOccurred()
        return WasmClientDebugHotReloadBuildDeltaResult(agentHost, result, hotReloadService, processWrapper)
    }

    override suspend fun collectFiles(buildResult: HotReloadBuildDeltaResultPerProcess,
                                      documentChanges: List<DocumentChange>,
                                      lifetime: Lifetime): HotReloadFilesCollectionResult {
        // A Failed build collects no files; any other kind builds a
        // WebRuntimeFilesCollectionResult from the document changes.
        return if (buildResult.result.kind == HotReloadBuildDeltaKind.Failed)
            HotReloadFilesCollectionResult.empty()
        else
            WebRuntimeFilesCollectionResult(project, documentChanges, agentHost)
    }
}
