package com.jetbrains.rider.debugger.attach.remoting.errors

enum class RemoteDebuggerToolsErrorKind { UNKNOWN_ERROR, OPEN_SFTP, GET_REMOTE_DIR, CHECK_FILES, UPLOAD_ZIP, ADD_PERMISSIONS }

class RemoteDebuggerProcessException(val command: String, val exitCode: Int, val output: String)
  : Exception("'$command' exited with code $exitCode: $output")
