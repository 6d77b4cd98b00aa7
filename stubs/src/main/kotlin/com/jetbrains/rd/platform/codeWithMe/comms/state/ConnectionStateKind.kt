// Stand-in for the protocol platform's connection states of the client.
package com.jetbrains.rd.platform.codeWithMe.comms.state

sealed class ConnectionStateKind {
  object Initial : ConnectionStateKind()
  object Connecting : ConnectionStateKind()
  object Connected : ConnectionStateKind()
  data class Terminated(val exitCode: Int, val message: String?) : ConnectionStateKind()
}
