package com.jetbrains.rider.debugger.attach.remoting.errors

/** The step of a remote debugger tools check or upload that failed. */
enum class RemoteDebuggerToolsErrorKind { UNKNOWN_ERROR, OPEN_SFTP, GET_REMOTE_DIR, CHECK_FILES, UPLOAD_ZIP, ADD_PERMISSIONS }

/** A command run on the remote machine ended with [exitCode]. */
class RemoteDebuggerProcessException(val command: String, val exitCode: Int, val output: String)
  : Exception("'$command' exited with code $exitCode: $output")
