// Stand-in for the browser refresh agent (an outside program): listens on the port it is given for the IDE, serves a local page server whose socket address it reports, and keeps the updates the IDE pushes for the pages that ask.
package standin.outside

import com.sun.net.httpserver.HttpServer
import java.io.PrintWriter
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.system.exitProcess

/** `--tfm=<major.minor> --port=<port> --parentPid=<pid> [--supportsTls]`; a page reads the pushed updates from the server's /updates. */
object BrowserRefreshAgent {
  @JvmStatic
  fun main(args: Array<String>) {
    fun arg(name: String) = args.firstOrNull { it.startsWith("--$name=") }?.substringAfter('=')
    val port = arg("port")?.toIntOrNull()
    if (port == null) {
      System.err.println("usage: --tfm=<version> --port=<port> --parentPid=<pid>")
      exitProcess(2)
    }
    arg("parentPid")?.toLongOrNull()?.let { pid -> ProcessHandle.of(pid).ifPresent { it.onExit().thenRun { exitProcess(0) } } }
    val updates = CopyOnWriteArrayList<String>()
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/updates") { exchange ->
      val body = updates.joinToString("\n").toByteArray()
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    server.start()
    val url = "ws://${server.address.hostString}:${server.address.port}/"
    println("browser refresh agent for .NET ${arg("tfm")}: pages connect to $url")
    ServerSocket(port, 1, InetAddress.getLoopbackAddress()).use { listener ->
      listener.accept().use { ide ->
        PrintWriter(ide.getOutputStream(), true).println("ready ${UUID.randomUUID()} $url")
        ide.getInputStream().bufferedReader().forEachLine { line -> updates += line; println("pushed: $line") }
      }
    }
    server.stop(0)
    exitProcess(0)
  }
}
