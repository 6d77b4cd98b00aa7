package com.jetbrains.rider.run.dotNetCore

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.DotNetCoreExeStartInfo
import com.jetbrains.rider.run.ConsoleKind
import com.jetbrains.rider.run.DebugProfileStateBase
import com.jetbrains.rider.run.createConsole
import com.jetbrains.rider.runtime.DotNetExecutable
import com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntime

open class DotNetCoreDebugProfile(
  val dotNetRuntime: DotNetCoreRuntime,
  val dotNetExecutable: DotNetExecutable,
  executionEnvironment: ExecutionEnvironment,
  val dotNetCliExePath: String,
) : DebugProfileStateBase(executionEnvironment) {
  val executable: DotNetExecutable get() = dotNetExecutable

  override val attached: Boolean get() = false
  override val consoleKind: ConsoleKind get() = if (dotNetExecutable.useExternalConsole) ConsoleKind.ExternalConsole else ConsoleKind.Normal

  override suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase =
    DotNetCoreExeStartInfo(dotNetCliExePath, dotNetExecutable.exePath, dotNetExecutable.programParameterString,
                           dotNetExecutable.workingDirectory, dotNetExecutable.environmentVariables)

  override suspend fun execute(executor: Executor, runner: ProgramRunner<*>, workerProcessHandler: DebuggerWorkerProcessHandler): ExecutionResult? =
    DefaultExecutionResult(createConsole(this, workerProcessHandler.debuggerWorkerRealHandler, project), workerProcessHandler)
}
