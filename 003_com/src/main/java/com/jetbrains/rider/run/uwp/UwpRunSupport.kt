package com.jetbrains.rider.run.uwp

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.deploy.RiderDeploymentHost
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.UwpDeploymentResult
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.UwpStartInfo
import com.jetbrains.rider.run.AttachDebugProcessAwareProfileStateBase
import com.jetbrains.rider.run.ConsoleKind
import java.util.concurrent.atomic.AtomicInteger

data class UwpExecutable(
  val projectFilePath: String,
  val exePath: String,
  val tfm: RdTargetFrameworkId?,
  val workingDirectory: String,
  val programParameters: String,
  val shouldRunAsDotnet: Boolean,
)

suspend fun deploy(host: RiderDeploymentHost, executable: UwpExecutable, lifetime: Lifetime): UwpDeploymentResult =
  host.deployUwp(lifetime, executable.projectFilePath, executable.exePath)

@Service(Service.Level.APP)
class UwpSessionIdProvider {
  private val counter = AtomicInteger()

  /** A new id on each read: the IDE's process id and a running number. */
  val id: String get() = "${ProcessHandle.current().pid()}-${counter.incrementAndGet()}"

  companion object {
    fun getInstance(): UwpSessionIdProvider = service()
  }
}

/**
 * Runs a deployed UWP app. It cannot start on its own: [UwpProgramRunner] deploys the package first
 * and then calls [execute] with the deployment, which starts the app by its user model id.
 */
class UwpRunProfileState(val uwpExecutable: UwpExecutable, private val environment: ExecutionEnvironment) : RunProfileState {
  override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult =
    throw ExecutionException("A UWP application must be deployed before it starts; run it with the UWP runner")

  fun execute(deploymentResult: UwpDeploymentResult): ExecutionResult {
    val commandLine = GeneralCommandLine("explorer.exe", "shell:AppsFolder\\${deploymentResult.appUserModelId}")
      .withWorkDirectory(uwpExecutable.workingDirectory.ifEmpty { null })
    val handler = OSProcessHandler(commandLine)
    val console = TextConsoleBuilderFactory.getInstance().createBuilder(environment.project).console
    console.attachToProcess(handler)
    return DefaultExecutionResult(console, handler)
  }
}

/** Attaches the debugger to a running UWP app's process, resuming [threadIdToResume] when the app was started suspended. */
class UwpAttachRunProfileState(processInfo: ProcessInfo,
                               platform: CPUKind,
                               private val threadIdToResume: Int?,
                               environment: ExecutionEnvironment,
                               val debuggerDisplayName: String)
  : AttachDebugProcessAwareProfileStateBase(processInfo, environment, platform) {
  override val consoleKind: ConsoleKind = ConsoleKind.AttachedProcess
  override val attached: Boolean = true

  override suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase =
    UwpStartInfo(processInfo.executableName, processInfo.pid, threadIdToResume = threadIdToResume)
}
