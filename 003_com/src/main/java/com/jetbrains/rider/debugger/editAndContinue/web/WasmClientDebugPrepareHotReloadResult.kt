/*
 * Wraps a prepare result so that starting the service yields a WasmClientDebugHotReloadService,
 * while process id and connection state are read straight from the wrapped result. This links the
 * chain from process wrapper to prepare result, then to service, then to build delta result.
 */
package com.jetbrains.rider.debugger.editAndContinue.web

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rider.debugger.editAndContinue.DotNetDebugHotReloadService
import com.jetbrains.rider.debugger.editAndContinue.DotNetDebugProcessWrapper
import com.jetbrains.rider.debugger.editAndContinue.DotNetHotReloadService
import com.jetbrains.rider.debugger.editAndContinue.DotNetPrepareHotReloadResult
import com.jetbrains.rider.model.HotReloadAgentConnectionState

class WasmClientDebugPrepareHotReloadResult(private val project: Project,
                                            private val agentHost: BrowserRefreshAgentHost,
                                            private val prepareResult: DotNetPrepareHotReloadResult,
                                            private val processWrapper: DotNetDebugProcessWrapper) :
    DotNetPrepareHotReloadResult {
    /**
     * Both properties are read through on each access, so they always match the wrapped result.
     */
    override val processId: Int
        get() = prepareResult.processId

    override val connectionState: HotReloadAgentConnectionState
        get() = prepareResult.connectionState

    override suspend fun startService(lifetime: Lifetime, scheduler: IScheduler): DotNetHotReloadService {
        // The cast to DotNetDebugHotReloadService throws ClassCastException if the wrapped result
        // starts any other service type.
        return WasmClientDebugHotReloadService(project, agentHost, prepareResult.startService(lifetime, scheduler) as DotNetDebugHotReloadService, processWrapper)
    }
}
