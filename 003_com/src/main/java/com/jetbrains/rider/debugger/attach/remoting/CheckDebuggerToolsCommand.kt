/*
 * Checks over SFTP whether the debugger tools are already on a remote machine, and makes them
 * ready to run if they are. First the remote directory is resolved. If the tools folder is
 * missing, the directory is created and ToolsMissing is returned. If the upload_stat file is
 * absent or empty, ToolsMissing is also returned. Otherwise execute permissions are set and the
 * quarantine attribute is removed, and Ok is returned. Failures in the directory lookup and in the
 * file check are tagged with their own error kinds through withErrorKind.
 */
package com.jetbrains.rider.debugger.attach.remoting

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.ssh.channels.SftpChannel
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.debugger.attach.remoting.RemoteDebuggerToolsUploadStatus.Ok
import com.jetbrains.rider.debugger.attach.remoting.RemoteDebuggerToolsUploadStatus.ToolsMissing
import com.jetbrains.rider.debugger.attach.remoting.errors.RemoteDebuggerToolsErrorKind
import com.jetbrains.rider.debugger.attach.remoting.machines.RemoteMachine
import com.jetbrains.rider.debugger.attach.remoting.tools.remote.RemoteDebuggerTools
import kotlin.io.readLines

class CheckDebuggerToolsCommand(private val debuggerTools: RemoteDebuggerTools) :
  DebuggerToolsCommand(debuggerTools) {

  override suspend fun doExecute(sftpChannel: SftpChannel, remoteMachine: RemoteMachine, indicator: ProgressIndicator)
    : RemoteDebuggerToolsUploadStatus {
    val remoteDir = withErrorKind(RemoteDebuggerToolsErrorKind.GET_REMOTE_DIR) {
      debuggerTools.getDirectory()
    }

    if (!debuggerTools.exist()) {
      logger.info("Remote folder ($remoteDir) does not exist on remote machine")
      // The directory is created so a later upload has a target, but the result still reports the
      // tools as missing.
      remoteMachine.makePath(remoteDir)
      return ToolsMissing
    }

    // A non-empty upload_stat file is taken as proof that an earlier upload finished.
    if (withErrorKind(RemoteDebuggerToolsErrorKind.CHECK_FILES) { !hasUploadStat(sftpChannel, remoteDir) }) {
      logger.info("Checking of remote files failed (remote debugger tools missing)")
      return ToolsMissing
    }

    // This runs on every check that finds the tools, not only right after an upload.
    addExecutionPermissions(sftpChannel, debuggerTools.getFilesForChmod(), indicator)
    removeQuarantineAttribute(debuggerTools)

    return Ok
  }

  private fun hasUploadStat(sftpChannel: SftpChannel, remoteDebuggerToolsPaths: PathInfo): Boolean {
    val uploadStatFile = sftpChannel.file(remoteDebuggerToolsPaths.appendPath(UPLOAD_STAT_FILE).sftpPath)

    val uploadStats =
      if (uploadStatFile.exists())
        // Each line is parsed with toLong, so a non-numeric or blank line throws
        // NumberFormatException. Because this runs inside the CHECK_FILES block, that error
        // carries the CHECK_FILES kind.
        uploadStatFile.inputStream().bufferedReader().readLines().map { it.toLong() }
      else {
        logger.info("Remote stats ($UPLOAD_STAT_FILE) file is missing")
        emptyList()
      }
    // For example, lines "12" and "34" give [12, 34], which returns true. An empty file, or no
    // file at all, returns false.
    return uploadStats.isNotEmpty()
  }

  companion object {
    const val UPLOAD_STAT_FILE = "upload_stat"
    private val logger = Logger.getInstance(CheckDebuggerToolsCommand::class.java)
  }
}
