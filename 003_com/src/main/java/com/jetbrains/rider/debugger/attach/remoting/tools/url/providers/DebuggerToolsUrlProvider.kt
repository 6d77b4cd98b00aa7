package com.jetbrains.rider.debugger.attach.remoting.tools.url.providers

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.debugger.attach.remoting.RiderVersions
import com.jetbrains.rider.debugger.attach.remoting.tools.url.RemoteDebuggerToolsUrl

/**
 * The download address of the debugger tools of this IDE's version for a processor. The server is
 * the system property rider.remote.debugger.tools.url when set.
 */
object DebuggerToolsUrlProvider {
  private const val DEFAULT_SERVER = "https://download.jetbrains.com/rider/ssh-remote-debugging/"

  fun get(cpuKind: CPUKind, indicator: ProgressIndicator?): RemoteDebuggerToolsUrl? {
    indicator?.checkCanceled()
    val version = RiderVersions.getExpectedBuildArtifactVersion()
    if (version.revision < 0) return null
    val server = (System.getProperty("rider.remote.debugger.tools.url") ?: DEFAULT_SERVER).trimEnd('/')
    return RemoteDebuggerToolsUrl("$server/$version/${cpuKind.directoryName}/DebuggerTools.zip", version)
  }
}
