// Stand-in for the debugger worker protocol's transport: the session's start goes to the worker, and the worker's reports come back, as lines over the wire's socket.
package com.jetbrains.rider.model.debuggerWorker

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.util.lifetime.Lifetime
import java.io.StringWriter
import java.net.Socket
import java.util.Base64
import java.util.Properties
import kotlin.concurrent.thread

/**
 * Frontend to worker: `start <base64 properties>` (kind exe, attach, mono or wasm, and the start info's fields), `destroy`, `detach`.
 * Worker to frontend: `started <pid>`, `failed <why>`, `exited <code>`.
 */
internal object DebuggerWorkerWire {
  fun bind(model: DebuggerWorkerModel, protocol: IProtocol, lifetime: Lifetime) {
    val wire = (protocol as? Protocol)?.wire ?: return
    wire.connected.advise(lifetime) { up ->
      val socket = (wire as? SocketWire.Server)?.peer ?: (wire as? SocketWire.Client)?.peer
      if (up && socket != null) thread(isDaemon = true, name = "debugger worker wire") { serve(model, socket, lifetime) }
    }
  }

  private fun serve(model: DebuggerWorkerModel, socket: Socket, lifetime: Lifetime) {
    val out = socket.getOutputStream().bufferedWriter()
    fun send(line: String) = synchronized(out) { runCatching { out.write(line + "\n"); out.flush() } }
    model.activeSession.advise(lifetime) { session -> if (session != null) send("start " + encode(session.startInfo)) }
    model.destroyTarget.advise(lifetime) { send("destroy") }
    model.detachTarget.advise(lifetime) { send("detach") }
    try {
      socket.getInputStream().bufferedReader().forEachLine { line -> report(model, line) }
    } catch (_: java.io.IOException) {
      // the wire closed
    }
  }

  private fun report(model: DebuggerWorkerModel, line: String) {
    val session = model.activeSession.value
    val value = line.substringAfter(' ', "")
    when (line.substringBefore(' ')) {
      "started" -> {
        val info = DebuggerSessionInfo(false, false, os(), value.toInt())
        session?.sessionInfo?.set(info)
        session?.initializedDebugConnection?.fire(true)
        session?.targetReady?.fire(info)
        model.targetResumed.fire(value.toLong())
      }
      "failed" -> {
        session?.initializedDebugConnection?.fire(false)
        model.logError.fire(value)
      }
      "exited" -> model.targetExited.fire(TargetExitedArgs(value.toInt()))
    }
  }

  private fun encode(info: DebuggerStartInfoBase): String {
    val p = Properties()
    when (info) {
      is DotNetCoreExeStartInfo -> {
        p["kind"] = "exe"; p["cli"] = info.dotNetCliPath; p["exe"] = info.exePath; p["args"] = info.arguments; p["dir"] = info.workingDirectory
        info.environmentVariables.forEach { (k, v) -> p["env.$k"] = v }
      }
      is DotNetCoreAttachStartInfo -> { p["kind"] = "attach"; p["pid"] = info.processId.toString() }
      is DotNetClrAttachStartInfo -> { p["kind"] = "attach"; p["pid"] = info.processId.toString() }
      is WasmMonoStartInfo -> { p["kind"] = "wasm"; p["hub"] = info.debuggerWorkerHubPort.toString(); p["browser"] = info.browserId; p["page"] = info.pageId; p["runtime"] = info.runtimeId }
      is MonoAttachStartInfo -> { p["kind"] = "mono"; p["address"] = info.address; p["port"] = info.port.toString(); p["listen"] = info.listenForConnections.toString() }
      else -> p["kind"] = info.javaClass.simpleName
    }
    val text = StringWriter().also { p.store(it, null) }.toString()
    return Base64.getEncoder().encodeToString(text.toByteArray())
  }

  private fun os(): OSTypeModel = System.getProperty("os.name").let {
    when {
      it.startsWith("Windows") -> OSTypeModel.Windows
      it.startsWith("Mac") -> OSTypeModel.MacOsX
      it.startsWith("Linux") -> OSTypeModel.Linux
      else -> OSTypeModel.NotAvailable
    }
  }
}
