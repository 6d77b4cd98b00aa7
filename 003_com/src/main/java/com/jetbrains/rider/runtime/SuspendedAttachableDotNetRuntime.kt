package com.jetbrains.rider.runtime

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.DotNetClrAttachStartInfo
import com.jetbrains.rider.model.debuggerWorker.DotNetCoreAttachStartInfo
import com.jetbrains.rider.run.AttachDebugProcessAwareProfileStateBase
import com.jetbrains.rider.run.ConsoleKind
import com.jetbrains.rider.run.IDotNetDebugProfileState
import com.jetbrains.rider.run.dotNetCore.toCPUKind

data class RunningAssemblyInfo(
  val processInfo: ProcessInfo,
  val threadId: Int,
  val platformArchitecture: PlatformArchitecture,
  val executableAssemblyPath: String,
)

/**
 * A runtime that can attach the debugger to a process it started suspended (as IIS Express starts a
 * web app), then let it run. The console the debug session shows goes to [onConsoleCreated].
 */
interface SuspendedAttachableDotNetRuntime {
  val isCoreClr: Boolean

  fun createDebugAttachSuspendedState(info: RunningAssemblyInfo, environment: ExecutionEnvironment,
                                      onConsoleCreated: (ConsoleViewImpl) -> Unit): IDotNetDebugProfileState =
    SuspendedProcessAttachState(info, environment, isCoreClr, onConsoleCreated)
}

internal class SuspendedProcessAttachState(private val info: RunningAssemblyInfo,
                                           environment: ExecutionEnvironment,
                                           private val isCoreClr: Boolean,
                                           private val onConsoleCreated: (ConsoleViewImpl) -> Unit)
  : AttachDebugProcessAwareProfileStateBase(info.processInfo, environment, info.platformArchitecture.toCPUKind()) {
  override val consoleKind: ConsoleKind = ConsoleKind.AttachedProcess
  override val attached: Boolean = true

  override suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase =
    if (isCoreClr) DotNetCoreAttachStartInfo(info.processInfo.pid) else DotNetClrAttachStartInfo(info.processInfo.pid)

  override suspend fun execute(executor: Executor, runner: ProgramRunner<*>, workerProcessHandler: DebuggerWorkerProcessHandler): ExecutionResult {
    val console = ConsoleViewImpl(project, true)
    console.attachToProcess(workerProcessHandler)
    onConsoleCreated(console)
    return DefaultExecutionResult(console, workerProcessHandler)
  }
}
