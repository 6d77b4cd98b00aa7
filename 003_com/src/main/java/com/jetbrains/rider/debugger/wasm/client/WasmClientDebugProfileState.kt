/*
 * Sets up a debugger worker for a Mono WebAssembly runtime that runs in a browser page, taking
 * every identifier it needs from the run profile. The base class asks for the worker command line,
 * which is passed through plugin patching, then starts the worker. The worker is killed when the
 * profile's runtime lifetime ends, and `execute` builds a console over the worker's real process
 * handler.
 */
package com.jetbrains.rider.debugger.wasm.client

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel
import com.jetbrains.rider.model.debuggerWorker.WasmMonoStartInfo
import com.jetbrains.rider.run.ConsoleKind
import com.jetbrains.rider.run.DebugProfileStateBase
import com.jetbrains.rider.run.WorkerRunInfo
import com.jetbrains.rider.run.createConsole
import com.jetbrains.rider.run.kill
import com.jetbrains.rider.run.patchCommandLineInPlugins

class WasmClientDebugProfileState(executionEnvironment: ExecutionEnvironment, val profile: WasmClientRunProfile) : DebugProfileStateBase(executionEnvironment) {
  /**
   * Always false, and this value is passed to `startDebuggerWorkerHandler` when the worker is
   * started.
   */
  override val attached: Boolean
    get() = false

  override val consoleKind: ConsoleKind = ConsoleKind.Normal

  /**
   * Packs the hub port, browser instance id, page id, runtime id and generation, and output
   * assembly path into the start info; the lifetime argument is not used.
   */
  override suspend fun createModelStartInfo(lifetime: Lifetime): DebuggerStartInfoBase {
    return WasmMonoStartInfo(
      profile.debuggerWorkerHubPort,
      profile.browserInstance.id,
      profile.pageId,
      profile.runtimeInfo.runtimeId,
      profile.runtimeInfo.generation,
      profile.appEnvironmentInfo.outputAssemblyPath
    )
  }


  override suspend fun createWorkerRunInfo(lifetime: Lifetime, helper: DebuggerHelperHost, port: Int): WorkerRunInfo {
    // The `!!` throws if the base returns no run info; otherwise plugins get a chance to rewrite
    // the worker command line.
    return patchCommandLineInPlugins(lifetime, executionEnvironment.project, null, super.createWorkerRunInfo(lifetime, helper, port)!!)
  }

  override suspend fun startDebuggerWorker(workerCmd: GeneralCommandLine, protocolModel: DebuggerWorkerModel, protocolServerPort: Int, projectLifetime: Lifetime): DebuggerWorkerProcessHandler {
    val handler = StartDebuggerWorkerProcessHandler(workerCmd, createPresentableCommandLine(), executionEnvironment.project)

    // The termination callback kills the returned handler, so the worker cannot outlive the
    // browser runtime it debugs.
    return handler.startDebuggerWorkerHandler(protocolModel, attached, workerCmd.commandLineString, projectLifetime).also {
      // stop the debugger worker once the browser runtime goes away
      profile.runtimeLifetime.onTermination {
        it.kill()
      }
    }
  }

  override suspend fun execute(executor: Executor, runner: ProgramRunner<*>, workerProcessHandler: DebuggerWorkerProcessHandler): ExecutionResult {
    // The console is bound to the real worker handler, while the result keeps the wrapper handler
    // the caller passed in.
    val console = createConsole(this, workerProcessHandler.debuggerWorkerRealHandler, executionEnvironment.project)
    return DefaultExecutionResult(console, workerProcessHandler)
  }
}
