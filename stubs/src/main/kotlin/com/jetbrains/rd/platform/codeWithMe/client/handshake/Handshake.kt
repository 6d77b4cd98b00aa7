// Stand-in for the protocol platform's handshake: the client asks the host to take it, and the host's answer on the protocol decides.
package com.jetbrains.rd.platform.codeWithMe.client.handshake

import com.intellij.codeWithMe.ClientId
import com.jetbrains.rd.framework.IProtocol

enum class ClientType { CONTROLLER, FRONTEND }

sealed class HandshakeResult
class HandshakeAccepted(val clientId: ClientId) : HandshakeResult()
class HandshakeRejected(val reason: String?) : HandshakeResult()

/** What the host side answers a handshake with; the backend stand-in or a test sets it. */
class HandshakeModel {
  @Volatile var answer: ((ClientId, ClientType) -> HandshakeResult?)? = null
}

object HandshakeService {
  /** The host's answer on the protocol, or null when the host gives none. */
  suspend fun handshake(clientId: ClientId, clientType: ClientType, protocol: IProtocol): HandshakeResult? =
    protocol.getOrCreateExtension(HandshakeModel::class.java) { HandshakeModel() }.answer?.invoke(clientId, clientType)
}
