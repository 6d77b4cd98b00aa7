// Stand-in for the protocol framework's wires: a socket pair on this machine whose connected state the protocol's users watch; the protocol framework's messages do not travel, a model's stand-in transport may use the socket (peer).
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.Property
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

interface IWire {
  val connected: Property<Boolean>

  object None : IWire {
    override val connected = Property(false)
  }
}

enum class IdKind { Client, Server }

class Identities(val kind: IdKind)

/** The port a server wire listens on (0 for a wire that is not a server). */
val IWire.serverPort: Int get() = (this as? SocketWire.Server)?.port ?: 0

object SocketWire {
  /** Listens on [port] (any free one when null) of this machine while [lifetime] lasts; connected once a peer connects. */
  class Server(lifetime: Lifetime, scheduler: IScheduler?, port: Int?, val id: String = "Server") : IWire {
    override val connected = Property(false)
    private val socket = ServerSocket(port ?: 0, 1, InetAddress.getLoopbackAddress())
    val port: Int = socket.localPort
    @Volatile var peer: Socket? = null
      private set

    init {
      lifetime.onTermination { runCatching { socket.close() }; runCatching { peer?.close() } }
      thread(isDaemon = true, name = "SocketWire.Server $id") {
        runCatching {
          val accepted = socket.accept()
          peer = accepted
          connected.set(true)
        }
      }
    }
  }

  /** Connects to [port] of [hostAddress] (this machine by default) while [lifetime] lasts, trying again until the server listens; connected once it accepts. */
  class Client(lifetime: Lifetime, scheduler: IScheduler?, val port: Int, val id: String = "Client",
               val hostAddress: InetAddress = InetAddress.getLoopbackAddress()) : IWire {
    override val connected = Property(false)
    @Volatile private var socket = Socket()
    val peer: Socket? get() = socket.takeIf { it.isConnected }

    init {
      lifetime.onTermination { runCatching { socket.close() }; connected.set(false) }
      thread(isDaemon = true, name = "SocketWire.Client $id") {
        while (lifetime.isAlive && !socket.isClosed) {
          try {
            socket.connect(InetSocketAddress(hostAddress, port), 10_000)
            connected.set(true)
            break
          } catch (e: java.io.IOException) {
            if (!lifetime.isAlive) break
            socket = Socket()
            Thread.sleep(100)
          }
        }
      }
    }
  }
}
