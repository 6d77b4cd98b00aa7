// Stand-in for the platform's built-in web server: a JDK HTTP server on the loopback address, started when its port is first asked for.
package org.jetbrains.ide

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class BuiltInServerManager private constructor() {
  private val server: HttpServer by lazy {
    val requested = System.getProperty("standin.builtin.port")?.toIntOrNull() ?: 0
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requested), 0).apply {
      executor = java.util.concurrent.Executors.newCachedThreadPool { r -> Thread(r, "built-in server").apply { isDaemon = true } }
      start()
    }
  }

  /** The port the server listens on (it starts now if it has not yet). */
  val port: Int get() = server.address.port

  companion object {
    private val instance = BuiltInServerManager()
    @JvmStatic fun getInstance(): BuiltInServerManager = instance
  }
}
