// Stand-in for the protocol platform's connector: the wire components of a connection are registered, then the protocol over them is awaited.
package com.jetbrains.rd.platform.codeWithMe.client.protocol.wire

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CompletableDeferred

/** The connection under a protocol. */
class WireConnection(private val onClose: () -> Unit) : AutoCloseable {
  @Volatile var isClosed: Boolean = false
    private set
  override fun close() { if (!isClosed) { isClosed = true; onClose() } }
}

/** A protocol with the connection it runs over. */
class WireProtocol(private val delegate: Protocol) : IProtocol by delegate {
  val connection = WireConnection { delegate.terminate() }
}

class ProtocolConnector(private val lifetime: Lifetime) {
  private val protocol = CompletableDeferred<WireProtocol>()
  val components = java.util.concurrent.CopyOnWriteArrayList<Any>()

  /** Registers the wire components; a protocol component among them completes the connection. */
  fun register(components: Collection<Any>) {
    this.components.addAll(components)
    components.filterIsInstance<Protocol>().firstOrNull()?.let { protocol.complete(WireProtocol(it)) }
  }

  suspend fun awaitProtocol(lifetime: Lifetime): WireProtocol {
    lifetime.onTermination { protocol.cancel() }
    return protocol.await()
  }
}
