/*
 * Checks the remote debugger tools by running a CheckDebuggerToolsCommand under a progress
 * indicator. It offers a blocking entry point for the UI thread and a suspending one for
 * background code, and both go through runCheckDebuggerTools. The blocking path starts the check
 * on the UI dispatcher inside a cancellable background progress. It then pumps UI messages until
 * the deferred completes and reads the result.
 */
package com.jetbrains.rider.debugger.attach.remoting

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.startOnUiAnyModalityAsync
import com.intellij.openapi.rd.util.toPromise
import com.intellij.openapi.rd.util.withBackgroundContext
import com.intellij.openapi.rd.util.withBackgroundProgressContext
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.attach.remoting.tools.remote.RemoteDebuggerTools
import kotlinx.coroutines.Deferred

object RemoteDebuggerToolsChecker {
    /**
     * This method should be invoked from EDT/UI thread.
     */
    fun checkRemoteDebuggerUtilsSync(
        project: Project,
        remoteDebuggerTools: RemoteDebuggerTools,
        lifetime: Lifetime
    ): RemoteDebuggerToolsUploadStatus {

        @Suppress("RAW_RUN_BLOCKING")
        // Run asynchronously and wait for.
        val remoteDebuggerToolsUploadDeferred = startOnUiAnyModalityAsync(lifetime) {
            // The progress is cancellable and bound to the project, and the indicator it provides
            // is handed to the command.
            withBackgroundProgressContext(
                RiderDebuggerBundle.message("RemoteDebuggerUtils.progress.title.checking.remote.debugger.tools"),
                cancellable = true,
                project
            ) { runCheckDebuggerTools(remoteDebuggerTools, indicator) }
        }

        // Pumping instead of plainly blocking keeps the UI thread processing events while it
        // waits, so the coroutine started on the UI dispatcher can run to completion.
        pumpMessages { isUploadCompleted(remoteDebuggerToolsUploadDeferred) }

        // The deferred has already completed here, so the short timeout only reads the stored
        // result; a null result raises an error.
        return remoteDebuggerToolsUploadDeferred.toPromise().blockingGet(1)
            ?: error("Upload promise should be completed at this point")
    }

    /**
     * This method should be invoked from Bg thread.<br/>
     * Use [withBackgroundProgressContext + [indicator]] to get a [ProgressIndicator].
     */
    suspend fun checkRemoteDebuggerUtils(
        remoteDebuggerTools: RemoteDebuggerTools,
        progressIndicator: ProgressIndicator
    ): RemoteDebuggerToolsUploadStatus = withBackgroundContext { runCheckDebuggerTools(remoteDebuggerTools, progressIndicator) }

    private fun isUploadCompleted(deferred: Deferred<Any>): Boolean = deferred.isCompleted

    private suspend fun runCheckDebuggerTools(
        debuggerTools: RemoteDebuggerTools,
        indicator: ProgressIndicator
    ) = CheckDebuggerToolsCommand(debuggerTools).execute(indicator)
}
