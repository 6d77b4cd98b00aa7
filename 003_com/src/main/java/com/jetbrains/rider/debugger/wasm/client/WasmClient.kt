package com.jetbrains.rider.debugger.wasm.client

import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISource
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.intellij.ide.browsers.WebBrowser
import com.jetbrains.rider.debugger.wasm.ConnectedChromiumBrowser
import com.jetbrains.rider.model.RdMonoRuntimeInfo
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.run.IDotNetDebugProfileState
import javax.swing.Icon

data class WasmAppEnvironmentInfo(val applicationUrl: String, val outputAssemblyPath: String)

/** One WebAssembly runtime of a browser page, debugged in a tab of its own while [runtimeLifetime] lasts. */
class WasmClientRunProfile(
  val browser: WebBrowser,
  val browserInstance: ConnectedChromiumBrowser,
  val pageId: String,
  val runtimeInfo: RdMonoRuntimeInfo,
  val appEnvironmentInfo: WasmAppEnvironmentInfo,
  val debuggerWorkerHubPort: Int,
  val pageTitleView: ISource<String>,
  val runtimeLifetime: Lifetime,
) : RunProfile {
  override fun getName(): String = "${browser.name}: ${appEnvironmentInfo.applicationUrl}"
  override fun getIcon(): Icon? = browser.icon
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = WasmClientDebugProfileState(environment, this)
}

class WasmClientDebugProcessStarter(
  private val sessionLifetime: Lifetime,
  private val processHandler: ProcessHandler,
  private val console: ExecutionConsole,
  private val protocol: IProtocol,
  private val sessionModel: DotNetDebuggerSessionModel,
  private val fireInitializedManually: Boolean,
  private val state: IDotNetDebugProfileState,
  private val environment: ExecutionEnvironment,
  val profile: WasmClientRunProfile,
) : XDebugProcessStarter() {
  override fun start(session: XDebugSession): XDebugProcess =
    DotNetDebugProcess(sessionLifetime, session, processHandler, console, protocol, sessionModel, fireInitializedManually, state, environment)
}

class StartDebuggerWorkerProcessHandler(private val commandLine: GeneralCommandLine, val presentableCommandLine: String, private val project: Project) {
  fun startDebuggerWorkerHandler(model: DebuggerWorkerModel, attached: Boolean, commandLineString: String, lifetime: Lifetime): DebuggerWorkerProcessHandler {
    val real = KillableProcessHandler(commandLine)
    real.startNotify()
    return DebuggerWorkerProcessHandler(model, real, attached, commandLineString, lifetime)
  }
}
