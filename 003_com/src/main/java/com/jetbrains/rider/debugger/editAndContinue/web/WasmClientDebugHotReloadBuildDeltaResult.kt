/*
 * Wraps a per-process delta build result so that applying it pushes the delta to the agent host
 * and then lets the wrapped result finish its own apply. Breakpoints stay muted for the whole
 * apply, and a suspended debuggee is resumed before the delta is fetched.
 */
package com.jetbrains.rider.debugger.editAndContinue.web

import com.jetbrains.rider.debugger.editAndContinue.DotNetDebugHotReloadService
import com.jetbrains.rider.debugger.editAndContinue.DotNetDebugProcessWrapper
import com.jetbrains.rider.debugger.editAndContinue.HotReloadApplyResult
import com.jetbrains.rider.debugger.editAndContinue.HotReloadBuildDeltaResultPerProcess

class WasmClientDebugHotReloadBuildDeltaResult(private val agentHost: BrowserRefreshAgentHost,
                                               private val buildResult: HotReloadBuildDeltaResultPerProcess,
                                               private val hotReloadService: DotNetDebugHotReloadService,
                                               private val processWrapper: DotNetDebugProcessWrapper) :
    HotReloadBuildDeltaResultPerProcess(buildResult.result) {
    /**
     * Runs entirely inside withMutedBreakpoints, in this order: resume if suspended, fetch the
     * delta for buildId, send it to the agent host, notify the host, then return what the wrapped
     * buildResult's applyChanges yields.
     */
    override suspend fun doApplyChanges(buildId: Int): HotReloadApplyResult {
        return withMutedBreakpoints {
            // Resume the debuggee first if it is currently suspended.
            if (processWrapper.debugProcess.sessionProxy.suspendContext.value != null) {
                processWrapper.debugProcess.resume()
            }

            // The delta is fetched by buildId and awaited before anything is sent to the agent
            // host.
            val delta =
                hotReloadService.service.getHotReloadDelta.startSuspending(buildId)
            agentHost.applyDeltaUpdates(delta)
            agentHost.notifyUpdated()

            // The returned HotReloadApplyResult comes from the wrapped result, not from the agent
            // host calls above.
            buildResult.applyChanges()
        }
    }

    private suspend fun <T> withMutedBreakpoints(block: suspend () -> T): T {
        val session = processWrapper.debugProcess.session

        // Mute the session's breakpoints while the block runs, then restore the previous state.
        val areBreakpointsMuted = session.areBreakpointsMuted()
        // Muting only when it was off skips a redundant call, and finally restores the saved flag
        // even if block throws, so an already-muted session stays muted.
        if (!areBreakpointsMuted) {
            session.setBreakpointMuted(true)
        }

        try {
            return block()
        } finally {
            session.setBreakpointMuted(areBreakpointsMuted)
        }
    }
}
