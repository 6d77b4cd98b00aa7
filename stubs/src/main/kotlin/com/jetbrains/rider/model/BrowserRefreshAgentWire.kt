// Stand-in for the browser refresh agent protocol's transport: the agent's readiness and the updates pushed to it travel as lines over the wire's socket.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.SocketWire
import java.net.Socket
import kotlin.concurrent.thread

/** Agent to frontend: `ready <serverKey> <wsUrl>...`; frontend to agent: `deltas <count>`, `files <path>...`, `updated`, `error`. */
internal object BrowserRefreshAgentWire {
  fun bind(model: BrowserRefreshAgentModel, protocol: IProtocol) {
    val wire = (protocol as? Protocol)?.wire as? SocketWire.Client ?: return
    wire.connected.advise(protocol.lifetime) { up ->
      val socket = wire.peer
      if (up && socket != null) serve(model, socket)
    }
  }

  private fun serve(model: BrowserRefreshAgentModel, socket: Socket) {
    val out = socket.getOutputStream().bufferedWriter()
    fun send(line: String) = synchronized(out) { out.write(line + "\n"); out.flush() }
    model.applyDeltaUpdates.set { _, deltas -> send("deltas ${deltas.size}") }
    model.applyStaticFileUpdates.set { _, paths -> send("files " + paths.joinToString(" ")) }
    model.notifyUpdated.set { _, _ -> send("updated") }
    model.notifyErrorOccurred.set { _, _ -> send("error") }
    thread(isDaemon = true, name = "browser refresh agent wire") {
      runCatching {
        socket.getInputStream().bufferedReader().forEachLine { line ->
          val words = line.split(' ')
          if (words[0] == "ready" && words.size > 1) {
            model.agentInfo.set(RdBrowserRefreshHostInfo(words.drop(2), words[1]))
            model.agentReady.set(true)
          }
        }
      }
    }
  }
}
