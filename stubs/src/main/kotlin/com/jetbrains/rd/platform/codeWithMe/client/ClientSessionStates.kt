// Stand-in for the protocol platform's client session states.
package com.jetbrains.rd.platform.codeWithMe.client

sealed class ClientSessionState
object SessionNotStarted : ClientSessionState()
object SessionRunning : ClientSessionState()
object SessionStopped : ClientSessionState()
