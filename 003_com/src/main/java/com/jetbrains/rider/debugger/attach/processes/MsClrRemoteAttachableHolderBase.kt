package com.jetbrains.rider.debugger.attach.processes

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.protocol.RdDispatcher
import com.jetbrains.rider.PathInfo
import com.jetbrains.rider.debugger.attach.remoting.shellQuote
import com.jetbrains.rider.debugger.attach.processes.enumerators.EnumeratorWorker
import com.jetbrains.rider.debugger.attach.processes.enumerators.ProtocolEnumeratorWorker
import com.jetbrains.rider.debugger.targets.PROCESS_ENUMERATOR_LAUNCHER
import com.jetbrains.rider.model.RdProcessInfoBase

/**
 * Keeps one process enumerator running on a remote machine for as long as [lifetime] lasts, and
 * asks it for the processes there.
 */
abstract class MsClrRemoteAttachableHolderBase(val lifetime: Lifetime) {
  protected val logger: Logger = Logger.getInstance(MsClrRemoteAttachableHolderBase::class.java)
  protected val scheduler = RdDispatcher(lifetime)
  private var worker: EnumeratorWorker? = null

  protected abstract suspend fun doRunWorker(calculationLifetime: Lifetime, project: Project): EnumeratorWorker

  suspend fun getProcesses(calculationLifetime: Lifetime, project: Project): List<RdProcessInfoBase> {
    val current = worker ?: doRunWorker(calculationLifetime, project).also { w ->
      worker = w
      lifetime.onTermination { w.stop() }
    }
    return current.collectProcesses(calculationLifetime)
  }

  protected fun createEnumeratorWorker(lifetime: Lifetime, protocol: IProtocol, server: SocketWire.Server, onStop: () -> Unit): EnumeratorWorker {
    lifetime.onTermination { worker = null }
    return ProtocolEnumeratorWorker(protocol, onStop)
  }
}

/** The enumerator's command on the remote machine: the tools' dotnet host runs the enumerator, which connects back on [remotePort]. */
internal suspend fun MsClrRemoteAttachableHolder.createEnumeratorWorkerCmd(toolsDir: PathInfo, remotePort: Int): String {
  val launcher = toolsDir.appendPath(PROCESS_ENUMERATOR_LAUNCHER.assemblyName + ".dll")
  val osKind = debuggerTools.remote.machine.osKind
  return "${shellQuote(debuggerTools.remote.getDotNetPath().path, osKind)} ${shellQuote(launcher.path, osKind)} --port=$remotePort"
}
