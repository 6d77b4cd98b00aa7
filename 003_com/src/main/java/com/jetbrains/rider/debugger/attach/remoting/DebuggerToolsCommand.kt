/*
 * Runs a remote debugger-tools command over an SFTP channel and turns its outcome into an upload
 * status. execute opens the channel, hands it to the subclass's doExecute and closes it on every
 * exit path. Cancellation from the progress API or from coroutines becomes Cancelled, while any
 * other throwable is logged and reported with the current errorKind. Subclass steps wrapped in
 * withErrorKind set that kind, so the report names the step that failed.
 */
package com.jetbrains.rider.debugger.attach.remoting

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.ssh.channels.SftpChannel
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.attach.remoting.errors.RemoteDebuggerToolsErrorKind
import com.jetbrains.rider.debugger.attach.remoting.machines.RemoteMacMachine
import com.jetbrains.rider.debugger.attach.remoting.machines.RemoteMachine
import com.jetbrains.rider.debugger.attach.remoting.ssh.addExecutionPermissionsToFiles
import com.jetbrains.rider.debugger.attach.remoting.tools.remote.RemoteDebuggerTools
import java.util.concurrent.CancellationException
import kotlinx.coroutines.yield

abstract class DebuggerToolsCommand(private val remoteDebuggerTools: RemoteDebuggerTools) {
    companion object {
        private val logger: Logger = Logger.getInstance(DebuggerToolsCommand::class.java)
    }

    /**
     * Changed only by withErrorKind when a wrapped step throws, so a failure outside any wrapped
     * step is reported as UNKNOWN_ERROR.
     */
    var errorKind: RemoteDebuggerToolsErrorKind = RemoteDebuggerToolsErrorKind.UNKNOWN_ERROR

    suspend fun execute(indicator: ProgressIndicator): RemoteDebuggerToolsUploadStatus {
        var uploadStatus: RemoteDebuggerToolsUploadStatus? = null
        var sftpChannel: SftpChannel? = null

        val remoteMachine = remoteDebuggerTools.machine

        try {
            // Lets an already cancelled coroutine stop before a channel is opened; the resulting
            // CancellationException maps to Cancelled below.
            yield()
            sftpChannel = withErrorKind(RemoteDebuggerToolsErrorKind.OPEN_SFTP) {
                remoteMachine.openSftpChannel()
            }
            uploadStatus = doExecute(sftpChannel, remoteMachine, indicator)
            return uploadStatus
        }
        catch (pce: ProcessCanceledException) {
            return RemoteDebuggerToolsUploadStatus.Cancelled
        }
        catch (cce: CancellationException) {
            return RemoteDebuggerToolsUploadStatus.Cancelled
        }
        catch (e: Throwable) {
            logger.error("An exception occurred while uploading debugger tools (error kind: $errorKind)", e)
            return RemoteDebuggerToolsUploadStatus.ExceptionOccurred(e, errorKind, remoteMachine.credentials)
        }
        finally {
            // Still null if opening the channel failed, in which case there is nothing to close.
            sftpChannel?.close()
        }
    }

    /**
     * The channel passed in is closed by execute once this returns or throws.
     */
    abstract suspend fun doExecute(
            sftpChannel: SftpChannel,
            remoteMachine: RemoteMachine,
            indicator: ProgressIndicator
    ): RemoteDebuggerToolsUploadStatus


    /**
     * Checks cancellation before starting the permission changes, and any failure during them is
     * reported as ADD_PERMISSIONS.
     */
    protected suspend fun addExecutionPermissions(sftpChannel: SftpChannel, paths: List<PathInfo>, indicator: ProgressIndicator) {
        indicator.text = RiderDebuggerBundle.message("RemoteDebugger.progress.text.adding.execution.permissions")
        indicator.checkCanceled()
        withErrorKind(RemoteDebuggerToolsErrorKind.ADD_PERMISSIONS) {
            sftpChannel.addExecutionPermissionsToFiles(paths) { s: String ->
                logger.info(s)
                // Checked each time the helper emits a message, so a cancel can interrupt the
                // permission changes partway.
                indicator.checkCanceled()
            }
        }
    }

    /**
     * Acts only on Mac machines whose dotnet path carries the quarantine attribute. Its calls are
     * not wrapped in withErrorKind, so a failure here leaves errorKind as it was.
     */
    protected suspend fun removeQuarantineAttribute(remoteDebuggerTools: RemoteDebuggerTools) {
        val remoteMachine = remoteDebuggerTools.machine
        if (remoteMachine !is RemoteMacMachine) return

        val remotePath = remoteDebuggerTools.getDotNetPath()

        if (!remoteMachine.hasQuarantineAttribute(remotePath)) return

        logger.info("We need to remove quarantine attribute")
        remoteMachine.removeQuarantineAttribute(remotePath)
    }

    // Remembers the given error kind when the block fails, then rethrows
    protected suspend fun <T> withErrorKind(errorKind: RemoteDebuggerToolsErrorKind, block: suspend () -> T): T =
            try {
                block()
            } catch (e: Exception) {
                this.errorKind = errorKind
                throw e
            }
}
