package com.jetbrains.thinclient.connection

import com.jetbrains.rd.platform.codeWithMe.comms.state.ConnectionStateKind
import com.jetbrains.thinclient.connect.ConnectionStateHolder
import com.jetbrains.thinclient.connection.result.ConnectionError
import com.jetbrains.thinclient.connection.result.ConnectionFailure
import com.jetbrains.thinclient.connection.result.ConnectionReady
import com.jetbrains.thinclient.connection.result.ConnectionResult
import com.jetbrains.thinclient.link.ConnectionFlowArguments

object ConnectionEstablisher {
  val clientBuild: String get() = System.getProperty("thinclient.build", "0")

  suspend fun establish(arguments: ConnectionFlowArguments): ConnectionResult {
    val url = arguments.url
    if (url.scheme == null || url.host == null) return ConnectionError(IllegalArgumentException("not a host link: $url"))
    val hostBuild = com.intellij.util.getFragmentParameters(url)["build"]
    if (hostBuild != null && hostBuild != clientBuild) return ConnectionFailure(clientBuild, hostBuild)
    return ConnectionReady()
  }

  suspend fun startConnection(arguments: ConnectionFlowArguments): ConnectionResult {
    ConnectionStateHolder.current.updateState(ConnectionStateKind.Connecting)
    return establish(arguments)
  }
}
