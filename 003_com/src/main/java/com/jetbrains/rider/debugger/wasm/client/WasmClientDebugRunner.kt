/*
 * Plugs the WebAssembly client debugger into the .NET debug runner. `canRun` picks this runner for
 * WebAssembly client profiles under the debug executor, but only when the new-debugger setting is
 * on. Session setup runs the base logic and wraps the resulting descriptor so it shows browser
 * details. Session start runs the profile state to get a console and process handler, then hands
 * them, with the protocol and session model, to a WebAssembly-specific process starter.
 */
package com.jetbrains.rider.debugger.wasm.client

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.DotNetDebugRunner
import com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.run.IDotNetDebugProfileState

class WasmClientDebugRunner : DotNetDebugRunner() {
  override fun canRun(executorId: String, runProfile: RunProfile): Boolean {
    // All three checks must pass; for example, a WebAssembly client profile launched with the Run
    // executor returns false, and so does any launch while the setting is off.
    return DotNetDebuggerSettings.getInstance().enableNewWasmDebugger && executorId == DefaultDebugExecutor.EXECUTOR_ID && runProfile is WasmClientRunProfile
  }

  override suspend fun initDebuggerSession(
    helper: DebuggerHelperHost,
    processLifetimeDefinition: LifetimeDefinition,
    protocol: Protocol,
    state: IDotNetDebugProfileState,
    environment: ExecutionEnvironment,
  ): RunContentDescriptor {
    val debuggerWorkerDescriptor = super.initDebuggerSession(helper, processLifetimeDefinition, protocol, state, environment)
    // The cast requires `state` to be a `WasmClientDebugProfileState` and throws otherwise; its
    // profile supplies the page title and browser icon.
    return WasmClientDescriptor((state as WasmClientDebugProfileState).profile, debuggerWorkerDescriptor)
  }

  override suspend fun createAndStartSession(env: ExecutionEnvironment,
                                             state: IDotNetDebugProfileState,
                                             protocol: IProtocol,
                                             sessionLifetime: Lifetime,
                                             workerProcessHandler: DebuggerWorkerProcessHandler,
                                             sessionModel: DotNetDebuggerSessionModel,
                                             workerModel: DebuggerWorkerModel,
  ): XDebugSession {
    // The `!!` makes a null execution result fail here, before any session is created.
    val executionResult = state.execute(env.executor, this, workerProcessHandler, sessionLifetime)!!
    val console = executionResult.executionConsole
    val processHandler = executionResult.processHandler
    val session = XDebuggerManager.getInstance(env.project)
      .startSession(
        env,
        WasmClientDebugProcessStarter(
          sessionLifetime, processHandler, console, protocol, sessionModel,
          env.getUserData(FIRE_INITIALIZED_MANUALLY) ?: false, state, env, env.runProfile as WasmClientRunProfile
        ))
    return session
  }

}
