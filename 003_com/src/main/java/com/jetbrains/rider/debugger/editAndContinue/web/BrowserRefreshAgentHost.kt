package com.jetbrains.rider.debugger.editAndContinue.web

import com.intellij.execution.process.ProcessHandler
import com.intellij.util.Url
import com.jetbrains.rd.framework.startSuspending
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.BrowserRefreshAgentModel
import com.jetbrains.rider.model.RdHotReloadDelta

class BrowserRefreshAgentHost(
    val lifetime: Lifetime,
    val processHandler: ProcessHandler,
    val wsUrls: List<Url>,
    val serverKey: String,
    private val model: BrowserRefreshAgentModel
) {
    suspend fun applyDeltaUpdates(deltas: List<RdHotReloadDelta>) {
        model.applyDeltaUpdates.startSuspending(lifetime, deltas)
    }

    suspend fun applyStaticFileUpdates(paths: List<String>) {
        model.applyStaticFileUpdates.startSuspending(lifetime, paths)
    }

    suspend fun notifyUpdated() {
        model.notifyUpdated.startSuspending(lifetime, Unit)
    }

    suspend fun notifyErrorOccurred() {
        model.notifyErrorOccurred.startSuspending(lifetime, Unit)
    }
}
