// Stand-in for the .NET debugger worker (an outside program): connects back on the port it is given, starts or attaches to the process the session's start names (or meets the Mono runtime that names it, or a browser page's runtime through the browser hub), and reports when it runs and when it ends; it does not debug.
package standin.outside

import com.intellij.util.execution.ParametersListUtil
import java.io.File
import java.io.PrintWriter
import java.io.StringReader
import java.net.InetAddress
import java.net.Socket
import java.util.Base64
import java.util.Properties
import kotlin.concurrent.thread
import kotlin.system.exitProcess

/** `--frontend-port=<port>`; the lines it exchanges are described in the debugger worker model's stand-in transport. */
object DebuggerWorker {
  @JvmStatic
  fun main(args: Array<String>) {
    val port = portArgument(args, "--frontend-port=", "usage: --frontend-port=<port> [--attached]")
    val socket = Socket(InetAddress.getLoopbackAddress(), port)
    val out = PrintWriter(socket.getOutputStream(), true)
    val input = socket.getInputStream().bufferedReader()
    val start = input.readLine()?.takeIf { it.startsWith("start ") } ?: exitProcess(0)
    val info = Properties().apply { load(StringReader(String(Base64.getDecoder().decode(start.removePrefix("start "))))) }
    var target: ProcessHandle? = null
    var pid = 0L
    var child: Process? = null
    var mono: java.io.BufferedReader? = null
    try {
      when (info.getProperty("kind")) {
        "exe" -> {
          val exe = info.getProperty("exe")
          val command = (if (exe.endsWith(".dll", true)) listOf(info.getProperty("cli"), exe) else listOf(exe)) + ParametersListUtil.parse(info.getProperty("args"))
          val builder = ProcessBuilder(command).inheritIO()
          info.getProperty("dir").takeIf { it.isNotEmpty() }?.let { builder.directory(File(it)) }
          info.stringPropertyNames().filter { it.startsWith("env.") }.forEach { builder.environment()[it.removePrefix("env.")] = info.getProperty(it) }
          child = builder.start()
          target = child.toHandle()
          pid = child.pid()
        }
        "attach" -> {
          pid = info.getProperty("pid").toLong()
          target = ProcessHandle.of(pid).orElseThrow { IllegalStateException("no process $pid") }
        }
        "mono" -> {
          val runtime = monoRuntime(info)
          mono = runtime.getInputStream().bufferedReader()
          pid = mono.readLine()?.toLongOrNull() ?: throw IllegalStateException("the Mono runtime named no process")
          target = ProcessHandle.of(pid).orElse(null)  // none when the app has already ended
        }
        "wasm" -> {
          val hub = Socket(InetAddress.getLoopbackAddress(), info.getProperty("hub").toInt())
          PrintWriter(hub.getOutputStream(), true).println("debug ${info.getProperty("browser")} ${info.getProperty("page")} ${info.getProperty("runtime")}")
          mono = hub.getInputStream().bufferedReader()
          val answer = mono.readLine().orEmpty()
          if (!answer.startsWith("attached ")) throw IllegalStateException(answer.removePrefix("failed ").ifEmpty { "the browser hub did not answer" })
          pid = answer.removePrefix("attached ").toLong()
        }
        else -> throw IllegalStateException("the stand-in worker does not start a ${info.getProperty("kind")}")
      }
    } catch (e: Exception) {
      out.println("failed ${e.message}")
      System.err.println("cannot start the session: ${e.message}")
      exitProcess(1)
    }
    out.println("started $pid")
    thread(isDaemon = true) {
      for (line in generateSequence { runCatching { input.readLine() }.getOrNull() }) {
        if (line == "destroy") target?.destroy()
        if (line == "detach") exitProcess(0)
      }
      if (child != null) target?.destroy()
    }
    val code = child?.waitFor() ?: mono?.let { runCatching { it.readLine()?.let { line -> line.toIntOrNull() ?: 0 } }.getOrNull() } ?: target?.onExit()?.join().let { -1 }
    out.println("exited $code")
    exitProcess(if (child != null || mono != null) code else 0)
  }

  /** The Mono soft debugger's connection: listened for, or made, at the start info's address and port; both ends send `DWP-Handshake`. */
  private fun monoRuntime(info: Properties): Socket {
    val address = InetAddress.getByName(info.getProperty("address"))
    val port = info.getProperty("port").toInt()
    val socket = if (info.getProperty("listen").toBoolean()) java.net.ServerSocket(port, 1, address).use { it.soTimeout = 60_000; it.accept() } else Socket(address, port)
    socket.getOutputStream().write("DWP-Handshake".toByteArray())
    val answer = String(socket.getInputStream().readNBytes(13))
    if (answer != "DWP-Handshake") throw IllegalStateException("the Mono runtime answered '$answer'")
    return socket
  }
}
