package com.jetbrains.rider.run

import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.runtime.DotNetRuntime
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.await

abstract class DebugProfileStateBase(val executionEnvironment: ExecutionEnvironment) : IDotNetDebugProfileState {
  val project: Project get() = executionEnvironment.project

  /** Run without the debugger: a debug state has nothing to run on its own. */
  override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? = null

  open fun createPresentableCommandLine(): String = executionEnvironment.runProfile.name
}

fun createConsole(state: IDotNetDebugProfileState, processHandler: ProcessHandler, project: Project): ExecutionConsole {
  val console = TextConsoleBuilderFactory.getInstance().createBuilder(project).console
  console.attachToProcess(processHandler)
  return console
}

/** Ends the process at once (without asking it to exit first). */
fun ProcessHandler.kill() {
  if (isProcessTerminated) return
  if (this is KillableProcessHandler) killProcess() else destroyProcess()
}

/** Lets a plugin change the command line of processes that .NET run configurations start (a profiler, a monitor). */
interface PatchCommandLineExtension {
  fun patchDebugCommandLine(lifetime: Lifetime, workerRunInfo: WorkerRunInfo, processInfo: ProcessInfo?, project: Project): Promise<WorkerRunInfo>

  fun patchRunCommandLine(commandLine: GeneralCommandLine, dotNetRuntime: DotNetRuntime, project: Project): com.intellij.execution.process.ProcessListener?

  companion object {
    val EP_NAME = ExtensionPointName<PatchCommandLineExtension>("com.intellij.rider.patchCommandLine")
  }
}

/** [runInfo] as every registered [PatchCommandLineExtension] changes it, in their order. */
suspend fun patchCommandLineInPlugins(lifetime: Lifetime, project: Project, processInfo: ProcessInfo?, runInfo: WorkerRunInfo): WorkerRunInfo {
  var current = runInfo
  for (extension in PatchCommandLineExtension.EP_NAME.extensionList) {
    current = extension.patchDebugCommandLine(lifetime, current, processInfo, project).await()
  }
  return current
}

/** As above; a missing run info (nothing to start) stays missing. */
@JvmName("patchCommandLineInPluginsOrNull")
suspend fun patchCommandLineInPlugins(lifetime: Lifetime, project: Project, processInfo: ProcessInfo?, runInfo: WorkerRunInfo?): WorkerRunInfo? =
  runInfo?.let { patchCommandLineInPlugins(lifetime, project, processInfo, it) }

@Service(Service.Level.PROJECT)
class RunScopeHolder(val scope: CoroutineScope)

val Project.scope: CoroutineScope get() = service<RunScopeHolder>().scope
