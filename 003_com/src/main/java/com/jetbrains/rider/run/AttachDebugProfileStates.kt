package com.jetbrains.rider.run

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.rd.util.lifetime
import com.intellij.xdebugger.attach.XAttachHost
import com.intellij.xdebugger.attach.XAttachPresentationGroup
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.attach.remoting.RiderSshAttachHostBase
import com.jetbrains.rider.debugger.attach.remoting.machines.RemoteMachineUtil
import com.jetbrains.rider.debugger.attach.remoting.shellQuote
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel
import com.jetbrains.rider.run.ICheckableRunProfileState

data class AttachStateInformation(val group: XAttachPresentationGroup<*>, val debuggerDisplayName: String, val host: XAttachHost)

/**
 * A debug state that attaches the debugger to a process that already runs; the worker needs no
 * console of its own.
 */
abstract class AttachDebugProfileStateBase(executionEnvironment: ExecutionEnvironment) : DebugProfileStateBase(executionEnvironment) {
  override val attached: Boolean get() = true
  override val consoleKind: ConsoleKind get() = ConsoleKind.AttachedProcess

  override suspend fun execute(executor: Executor, runner: ProgramRunner<*>, workerProcessHandler: DebuggerWorkerProcessHandler): ExecutionResult =
    DefaultExecutionResult(createConsole(this, workerProcessHandler, project), workerProcessHandler)
}

/**
 * An attach state for one process of this machine. Before it runs, the process is looked up again
 * among the running ones, as it may have restarted since it was chosen.
 */
abstract class AttachDebugProcessAwareProfileStateBase(var processInfo: ProcessInfo,
                                                       executionEnvironment: ExecutionEnvironment,
                                                       val cpuKind: CPUKind)
  : AttachDebugProfileStateBase(executionEnvironment), ICheckableRunProfileState {
  open val generalInformation: AttachStateInformation? get() = null

  override suspend fun checkBeforeExecution() {
    val information = generalInformation ?: return
    AttachDebugProcessAwareProfileStateBaseCheckBeforeExecution(information.host, this, information.group, information.debuggerDisplayName)
      .invoke(project.lifetime.coroutineScope)
  }
}

abstract class AttachSshDebugProfileStateBase(val attachHost: RiderSshAttachHostBase, executionEnvironment: ExecutionEnvironment)
  : AttachDebugProfileStateBase(executionEnvironment) {
  override val remoteDebug: Boolean get() = true

  /** The worker of the remote machine's debugger tools runs there, and reaches the frontend's port through a tunnel of the SSH session. */
  override suspend fun startDebuggerWorker(workerCmd: GeneralCommandLine, protocolModel: DebuggerWorkerModel, protocolServerPort: Int,
                                           projectLifetime: Lifetime): DebuggerWorkerProcessHandler {
    val launcher = getLauncherInfo(projectLifetime, DebuggerHelperHost.getInstance(project))
                   ?: return super.startDebuggerWorker(workerCmd, protocolModel, protocolServerPort, projectLifetime)
    val tools = attachHost.remoteTools()
    val sshSession = tools.machine.openSshSession()
    val remotePort = sshSession.addRemoteTunnelWithRandomRemotePort("127.0.0.1", protocolServerPort)
    projectLifetime.onTermination { sshSession.removeRemoteTunnel(remotePort) }
    val osKind = tools.machine.osKind
    val command = "${shellQuote(tools.getDotNetPath().path, osKind)} ${shellQuote(launcher.directory.appendPath(launcher.assemblyName + ".dll").path, osKind)} --frontend-port=$remotePort" +
                  if (attached) " --attached" else ""
    val real = KillableProcessHandler(RemoteMachineUtil.execute(tools.machine, command), command).also { it.startNotify() }
    return DebuggerWorkerProcessHandler(protocolModel, real, attached, command, projectLifetime)
  }
}
