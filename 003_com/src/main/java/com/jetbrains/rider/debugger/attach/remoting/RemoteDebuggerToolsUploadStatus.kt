package com.jetbrains.rider.debugger.attach.remoting

import com.intellij.remote.RemoteCredentials
import com.jetbrains.rider.debugger.attach.remoting.errors.RemoteDebuggerToolsErrorKind

sealed class RemoteDebuggerToolsUploadStatus {
  object Ok : RemoteDebuggerToolsUploadStatus()
  object ToolsMissing : RemoteDebuggerToolsUploadStatus()
  object Cancelled : RemoteDebuggerToolsUploadStatus()
  class ExceptionOccurred(val exception: Throwable, val errorKind: RemoteDebuggerToolsErrorKind, val credentials: RemoteCredentials)
    : RemoteDebuggerToolsUploadStatus() {
    override fun toString(): String = "ExceptionOccurred($errorKind: ${exception.message})"
  }

  override fun toString(): String = javaClass.simpleName
}
