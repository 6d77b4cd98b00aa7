package com.jetbrains.rider.debugger.attach.remoting.tools.local

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.debugger.attach.remoting.tools.url.RemoteDebuggerToolsUrl
import java.io.File

interface LocalDebuggerTools {
  val cpuKind: CPUKind
  val directory: File

  // The call forms some callers use; the unused parameter keeps them apart from the properties' getters on the JVM.
  fun getCpuKind(unused: Unit = Unit): CPUKind = cpuKind
  fun getDirectory(unused: Unit = Unit): File = directory
  suspend fun exist(): Boolean

  fun getDownloadUrl(indicator: ProgressIndicator?): RemoteDebuggerToolsUrl?
}
