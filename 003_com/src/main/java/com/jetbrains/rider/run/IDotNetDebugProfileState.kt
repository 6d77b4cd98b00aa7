package com.jetbrains.rider.run

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ProgramRunner
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.actions.utils.DebugKind
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel

enum class ConsoleKind { Normal, ExternalConsole, AttachedProcess }

/** Receives what the debugged process writes while the debugger runs it. */
interface IDebuggerOutputListener

class WorkerRunInfo(val commandLine: GeneralCommandLine, val processInfo: com.intellij.execution.process.ProcessInfo? = null) {
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<com.intellij.execution.process.ProcessListener>()
  val processListeners: List<com.intellij.execution.process.ProcessListener> get() = listeners

  fun addProcessListener(listener: com.intellij.execution.process.ProcessListener) { listeners += listener }
}

interface IDotNetDebugProfileState : RunProfileState, IDebuggerOutputListener {
  val consoleKind: ConsoleKind
  val attached: Boolean
  val debugKind: DebugKind get() = DebugKind.Default
  val remoteDebug: Boolean get() = false

  suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase?

  /** Checks made just before the run starts (a process still there, a file still built); throwing stops the run. */
  suspend fun checkBeforeExecution() {}

  /** The debugger worker launcher to start, when the state needs a particular one (a remote machine, a platform). */
  suspend fun getLauncherInfo(lifetime: Lifetime, helper: DebuggerHelperHost): com.jetbrains.rider.BundledAssemblyLauncherInfo? = null

  suspend fun createWorkerRunInfo(lifetime: Lifetime, helper: DebuggerHelperHost, port: Int): WorkerRunInfo? =
    WorkerRunInfo(helper.createWorkerCommandLine(port, attached))

  suspend fun startDebuggerWorker(workerCmd: GeneralCommandLine, protocolModel: DebuggerWorkerModel, protocolServerPort: Int,
                                  projectLifetime: Lifetime): DebuggerWorkerProcessHandler =
    DebuggerWorkerProcessHandler.start(workerCmd, protocolModel, attached, projectLifetime)

  suspend fun execute(executor: Executor, runner: ProgramRunner<*>, workerProcessHandler: DebuggerWorkerProcessHandler): ExecutionResult?

  suspend fun execute(executor: Executor, runner: ProgramRunner<*>, workerProcessHandler: DebuggerWorkerProcessHandler,
                      lifetime: Lifetime): ExecutionResult? = execute(executor, runner, workerProcessHandler)
}
