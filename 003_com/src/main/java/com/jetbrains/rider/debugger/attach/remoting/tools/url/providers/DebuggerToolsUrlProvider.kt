package com.jetbrains.rider.debugger.attach.remoting.tools.url.providers

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.debugger.attach.remoting.RiderVersions
import com.jetbrains.rider.debugger.attach.remoting.tools.url.RemoteDebuggerToolsUrl

/**
 * The download address of the debugger tools of this IDE's version for a processor, on the server
 * that the system property rider.remote.debugger.tools.url names; null when none is named.
 */
object DebuggerToolsUrlProvider {
  fun get(cpuKind: CPUKind, indicator: ProgressIndicator?): RemoteDebuggerToolsUrl? {
    indicator?.checkCanceled()
    val server = System.getProperty("rider.remote.debugger.tools.url")?.trimEnd('/') ?: return null
    val version = RiderVersions.getExpectedBuildArtifactVersion()
    return RemoteDebuggerToolsUrl("$server/$version/${cpuKind.directoryName}/DebuggerTools.zip", version)
  }
}
