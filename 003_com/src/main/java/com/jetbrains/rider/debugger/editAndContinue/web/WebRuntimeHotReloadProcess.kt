/*
 * Runs web hot reload on top of a dotnet run server process, with a session that lasts as long as
 * the browser refresh agent host.
 */
package com.jetbrains.rider.debugger.editAndContinue.web

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rider.debugger.editAndContinue.DotNetHotReloadProcessBase
import com.jetbrains.rider.debugger.editAndContinue.DotNetRunHotReloadProcess
import com.jetbrains.rider.model.BackendHotReloadSessionModel

class WebRuntimeHotReloadProcess(
    private val project: Project,
    private val agentHost: BrowserRefreshAgentHost,
    val serverProcess: DotNetRunHotReloadProcess
) : DotNetHotReloadProcessBase() {

    // the hot reload session uses the lifetime of the agent host
    override val lifetime: Lifetime = agentHost.lifetime

    /**
     * The server process prepares hot reload first, with the caller's lifetime, model and
     * scheduler; its result is wrapped together with the project and agent host.
     */
    override suspend fun prepareHotReload(lifetime: Lifetime, model: BackendHotReloadSessionModel, scheduler: IScheduler) =
        WebPrepareRuntimeHotReloadResult(
            project,
            agentHost,
            serverProcess.prepareHotReload(lifetime, model, scheduler)
        )
}
