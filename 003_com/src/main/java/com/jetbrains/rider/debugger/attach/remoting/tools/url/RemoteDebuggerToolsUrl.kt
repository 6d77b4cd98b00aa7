package com.jetbrains.rider.debugger.attach.remoting.tools.url

import com.jetbrains.rider.debugger.modulesView.AssemblyVersion

class RemoteDebuggerToolsUrl(private val url: String, private val version: AssemblyVersion) {
  fun getDownloadUrl(): String = url
  fun getVersion(): AssemblyVersion = version
}
