/*
 * Wraps the server process's hot reload preparation result so that a web app's browser is updated
 * too. Connection state and process id are read from the server result on each access.
 */
package com.jetbrains.rider.debugger.editAndContinue.web

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rider.debugger.editAndContinue.DotNetPrepareHotReloadResult
import com.jetbrains.rider.debugger.editAndContinue.PrepareRuntimeHotReloadResult
import com.jetbrains.rider.model.HotReloadAgentConnectionState

class WebPrepareRuntimeHotReloadResult(
    private val project: Project,
    private val agentHost: BrowserRefreshAgentHost,
    private val serverPrepareResult: PrepareRuntimeHotReloadResult,

    ): DotNetPrepareHotReloadResult {
    override val connectionState: HotReloadAgentConnectionState get() = serverPrepareResult.connectionState

    override val processId: Int get() = serverPrepareResult.processId

    override suspend fun startService(lifetime: Lifetime, scheduler: IScheduler): WebRuntimeHotReloadService {
        // The server's service must start first, because the web service is built on top of it
        // together with the browser refresh agent host.
        val serverService = serverPrepareResult.startService(lifetime, scheduler)
        return WebRuntimeHotReloadService(project, agentHost, serverService)
    }
}
