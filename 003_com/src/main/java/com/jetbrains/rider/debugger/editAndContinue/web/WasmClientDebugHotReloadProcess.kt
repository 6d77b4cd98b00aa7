/*
 * Decorates an existing debug process wrapper so that hot reload preparation returns a result tied
 * to the agent host. The debug process, pid and lifetime all come from the wrapped instance.
 */
package com.jetbrains.rider.debugger.editAndContinue.web

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rider.debugger.editAndContinue.DotNetDebugProcessWrapper
import com.jetbrains.rider.debugger.editAndContinue.DotNetPrepareHotReloadResult
import com.jetbrains.rider.model.BackendHotReloadSessionModel

class WasmClientDebugHotReloadProcess(private val project: Project,
                                      private val agentHost: BrowserRefreshAgentHost,
                                      private val processWrapper: DotNetDebugProcessWrapper) :
    DotNetDebugProcessWrapper(processWrapper.debugProcess, processWrapper.pid) {

    /**
     * Delegates to the wrapped instance, so this decorator's lifetime ends when the wrapped one's
     * does.
     */
    override val lifetime: Lifetime
        get() = processWrapper.lifetime

    /**
     * The wrapped instance prepares first, and its result is then wrapped together with project
     * and agentHost.
     */
    override suspend fun prepareHotReload(lifetime: Lifetime, model: BackendHotReloadSessionModel, scheduler: IScheduler): DotNetPrepareHotReloadResult {
        return WasmClientDebugPrepareHotReloadResult(project, agentHost, processWrapper.prepareHotReload(lifetime, model, scheduler), processWrapper)
    }
}
