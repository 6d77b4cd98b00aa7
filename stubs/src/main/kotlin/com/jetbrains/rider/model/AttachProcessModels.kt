// Stand-in for the generated protocol models of the managed processes that the backend's process enumerator reports; a process enumerator on another machine answers over its wire's socket as ProcessEnumeratorWire says.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture

/** A process of any system, with the runtimes loaded in it and its platform. */
open class GenericProcessInfoBase(id: Int, val name: String, val platform: PlatformArchitecture, val runtimes: List<ProcessRuntimeInformation>)
  : RdProcessInfoBase(id)

/** A Windows process. */
class WindowsProcessInfo(id: Int, name: String, platform: PlatformArchitecture, runtimes: List<ProcessRuntimeInformation>)
  : GenericProcessInfoBase(id, name, platform, runtimes)

/** The backend's list of the managed processes of this machine. */
class ProcessEnumeratorModel {
  val getProcesses = RdCall<Unit, List<RdProcessInfoBase>>("getProcesses")
}

val Solution.processEnumeratorModel: ProcessEnumeratorModel
  get() = getOrCreateExtension(ProcessEnumeratorModel::class.java) { ProcessEnumeratorModel() }

/** A process enumerator on another machine, over its own protocol. */
val IProtocol.processEnumeratorWorkerModel: ProcessEnumeratorModel
  get() = getOrCreateExtension(ProcessEnumeratorModel::class.java) { ProcessEnumeratorModel().also { ProcessEnumeratorWire.bind(it, this) } }

/**
 * The enumerator connects to the protocol's server wire; the frontend sends `processes`, the enumerator answers a line for each
 * process, `<pid>` for one it cannot inspect, else `<pid>\t<platform>\t<runtime>:<version>,...\t<name>`, then `end`.
 */
internal object ProcessEnumeratorWire {
  fun bind(model: ProcessEnumeratorModel, protocol: IProtocol) {
    val wire = (protocol as? Protocol)?.wire as? SocketWire.Server ?: return
    model.getProcesses.set { lifetime, _ ->
      val connected = java.util.concurrent.CompletableFuture<java.net.Socket>()
      wire.connected.advise(lifetime) { up -> wire.peer?.takeIf { up }?.let(connected::complete) }
      val socket = try {
        connected.get(60, java.util.concurrent.TimeUnit.SECONDS)
      } catch (e: java.util.concurrent.TimeoutException) {
        throw IllegalStateException("the process enumerator did not connect")
      }
      synchronized(socket) {
        socket.getOutputStream().write("processes\n".toByteArray())
        val reader = socket.getInputStream().bufferedReader()
        generateSequence { reader.readLine() }.takeWhile { it != "end" }.map(::decode).toList()
      }
    }
  }

  fun encode(process: RdProcessInfoBase): String =
    if (process !is GenericProcessInfoBase) "${process.id}"
    else "${process.id}\t${process.platform}\t" + process.runtimes.joinToString(",") { "${it.javaClass.simpleName}:${it.version}" } + "\t${process.name}"

  private fun decode(line: String): RdProcessInfoBase {
    val fields = line.split('\t')
    if (fields.size < 4) return InaccessibleProcessInfo(fields[0].toInt())
    val runtimes = fields[2].split(',').filter { it.isNotEmpty() }.map {
      val version = it.substringAfter(':')
      when (it.substringBefore(':')) {
        "MonoRuntime" -> MonoRuntime(version)
        "DesktopClrRuntime" -> DesktopClrRuntime(version)
        "UwpCoreClrRuntime" -> UwpCoreClrRuntime(version)
        else -> GenericCoreClrRuntime(version)
      }
    }
    return GenericProcessInfoBase(fields[0].toInt(), fields[3], PlatformArchitecture.valueOf(fields[1]), runtimes)
  }
}

/** The ports by which the backend reaches the debugger workers of sessions, by session id. */
class DebuggerWorkerConnectionHelperModel {
  val ports = com.jetbrains.rd.util.reactive.ViewableMap<Long, Int>()
}

val Solution.debuggerWorkerConnectionHelperModel: DebuggerWorkerConnectionHelperModel
  get() = getOrCreateExtension(DebuggerWorkerConnectionHelperModel::class.java) { DebuggerWorkerConnectionHelperModel() }
