package com.jetbrains.rider.debugger.attach.remoting

import com.intellij.openapi.project.Project
import com.intellij.remote.RemoteCredentials
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.debugger.attach.remoting.tools.remote.DefaultRemoteDebuggerTools
import com.jetbrains.rider.debugger.attach.remoting.tools.remote.RemoteDebuggerTools

abstract class RiderSshAttachHostBase(val project: Project, val credentials: RemoteCredentials) : XAttachHost {
  val host: String get() = credentials.host
  val port: Int get() = credentials.port

  private var tools: RemoteDebuggerTools? = null

  suspend fun remoteTools(): RemoteDebuggerTools =
    tools ?: DefaultRemoteDebuggerTools.create(credentials, project).also { tools = it }

  suspend fun getRemoteDirectory(): PathInfo = remoteTools().getDirectory()

  override fun toString(): String = "${credentials.userName}@$host:$port"
}

class RiderSshAttachHost(project: Project, credentials: RemoteCredentials) : RiderSshAttachHostBase(project, credentials)
