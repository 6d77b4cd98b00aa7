package com.jetbrains.rider.runtime

import com.intellij.execution.CantRunException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.RunnableProjectKind
import com.jetbrains.rider.run.configurations.exe.CommandLineRunProfileState
import com.jetbrains.rider.run.PatchCommandLineExtension
import com.jetbrains.rider.run.createEmptyConsoleCommandLine
import com.jetbrains.rider.run.dotNetCore.DotNetCoreDebugProfile
import com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntime
import com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntimeType
import com.jetbrains.rider.shared.run.withRawParameters

abstract class DotNetRuntime(val type: DotNetRuntimeType) {
  /** Runs the program as it is; a runtime that hosts programs runs them through its host. */
  open fun createRunState(executable: DotNetExecutable, environment: ExecutionEnvironment): RunProfileState =
    executableState(executable, environment, null, this)

  /** A runtime that cannot debug refuses to start. */
  open fun createDebugState(executable: DotNetExecutable, environment: ExecutionEnvironment): com.jetbrains.rider.run.IDotNetDebugProfileState =
    throw CantRunException("${type.presentableName} cannot debug ${executable.exePath} here")

  companion object {
    /**
     * The runtime a project's executable runs on: the one the configuration asks for, else .NET
     * for a managed assembly; a program that needs no runtime runs as it is.
     */
    fun detectRuntimeForProjectOrThrow(project: Project, projectKind: RunnableProjectKind, host: RiderDotNetActiveRuntimeHost,
                                       runtimeType: DotNetRuntimeType?, exePath: String, tfm: RdTargetFrameworkId?): DotNetRuntime {
      val core = host.dotNetCoreRuntime.value
      val wantsCore = runtimeType == DotNetCoreRuntimeType || runtimeType == null && (exePath.endsWith(".dll", true) || tfm?.isNetCoreApp == true)
      if (wantsCore) return DotNetCoreRuntimeAdapter(core ?: throw CantRunException(".NET runtime is not found"))
      if (runtimeType == null) return NativeRuntime
      throw CantRunException("${runtimeType.presentableName} runtime is not available on this machine")
    }
  }
}

/** Runs a program through the dotnet CLI when it is an assembly, else directly. */
private class DotNetCoreRuntimeAdapter(private val runtime: DotNetCoreRuntime) : DotNetRuntime(DotNetCoreRuntimeType) {
  override fun createRunState(executable: DotNetExecutable, environment: ExecutionEnvironment): RunProfileState =
    executableState(executable, environment, if (executable.exePath.endsWith(".dll", true)) runtime.cliExePath else null, this)

  override fun createDebugState(executable: DotNetExecutable, environment: ExecutionEnvironment): com.jetbrains.rider.run.IDotNetDebugProfileState =
    DotNetCoreDebugProfile(runtime, executable, environment, runtime.cliExePath)
}

private object NativeRuntime : DotNetRuntime(DotNetCoreRuntimeType)

/**
 * The command line of [executable], started by [host] (the dotnet CLI) when one is given. Each
 * registered [PatchCommandLineExtension] may change it before it runs on [runtime], and the
 * listeners they return hear of the process.
 */
internal fun executableState(executable: DotNetExecutable, environment: ExecutionEnvironment, host: String?, runtime: DotNetRuntime): RunProfileState =
  object : CommandLineRunProfileState(environment) {
    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
      val commandLine = getRunCommandLine()
      return execute(commandLine, PatchCommandLineExtension.EP_NAME.extensionList.mapNotNull { it.patchRunCommandLine(commandLine, runtime, environment.project) })
    }

    override fun getUseExternalConsole(): Boolean = executable.useExternalConsole
    override fun getRunCommandLine(): GeneralCommandLine {
      val commandLine = createEmptyConsoleCommandLine(executable.useExternalConsole, executable.executableType, executable.usePty)
        .withEnvironment(executable.environmentVariables)
        .withParentEnvironmentType(if (executable.isPassParentEnvs) GeneralCommandLine.ParentEnvironmentType.CONSOLE else GeneralCommandLine.ParentEnvironmentType.NONE)
        .withWorkDirectory(executable.workingDirectory)
      if (host != null) commandLine.withExePath(host).withRawParameters(executable.runtimeArguments).withParameters(executable.exePath)
      else commandLine.withExePath(executable.exePath)
      return commandLine.withRawParameters(executable.programParameterString)
    }
  }
