/*
 * Runs a debug session for iOS run configurations. It deploys the app to the chosen device,
 * prepares debugging ports, publishes a session model to the debugger worker and launches the app
 * under debugging. The resulting target process handler is then passed to a step on the UI
 * context. That step builds the execution result, starts the target's notifications and registers
 * a DotNetDebugProcess with the platform debugger manager. Deployment, port preparation, settings
 * binding and UI-context work all receive the process lifetime passed in.
 */
package com.jetbrains.rider.debugger.multiPlatform.ios.runners

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.debugger.DotNetDebugRunner
import com.jetbrains.rider.debugger.DotNetRunnerBase
import com.jetbrains.rider.debugger.RiderDebugRunner
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.getHotReloadInfo
import com.jetbrains.rider.model.RdHotReloadSessionProvider
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.run.IDotNetDebugProfileState
import com.jetbrains.rider.run.bindToSettings
import com.jetbrains.rider.run.configurations.multiPlatform.ios.IOSConfiguration
import com.jetbrains.rider.run.multiPlatform.ios.IOSDebugProfileState

class IOSDebugRunner : RiderDebugRunner(), DotNetRunnerBase {
  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // Both conditions must hold, so a run executor with an IOSConfiguration returns false and only
    // debugging is routed here.
    return executorId == DefaultDebugExecutor.EXECUTOR_ID && profile is IOSConfiguration
  }

  override suspend fun initDebuggerSession(
    helper: DebuggerHelperHost,
    processLifetimeDefinition: LifetimeDefinition,
    protocol: Protocol,
    state: IDotNetDebugProfileState,
    environment: ExecutionEnvironment
  ): RunContentDescriptor {
    // Any other state type is rejected with CantRunException naming its class, because the steps
    // below need the device, app info and session handler that only IOSDebugProfileState supplies.
    val debugProfileState = state as? IOSDebugProfileState
                            ?: throw CantRunException(
                              RiderDebuggerBundle.message("dialog.message.this.run.profile.not.supported",
                                                          state::class.java)
                            )

    val sessionHandler = debugProfileState.sessionHandler
    val device = debugProfileState.getDevice()
    val info = debugProfileState.getAppInfo(device)
    // The deployed app info returned here goes only to runDeviceWithDebugging, while the
    // pre-deploy info is still used for port preparation and start info.
    val deviceAppInfo = debugProfileState.deploy(processLifetimeDefinition.lifetime, sessionHandler, info, device, isDebug = true)

    // Hot reload data is built for the iOS provider and stored in the session properties below.
    val hotReloadRpcInitModel = getHotReloadInfo(
      debugProfileState.executable.runnableProject,
      processLifetimeDefinition,
      environment.project,
      RdHotReloadSessionProvider.ios)

    // The worker model receives the active session below, and the worker handler is later paired
    // with the target process handler.
    val (model, workerProcessHandler) = getModelAndHandler(environment,
                                                           helper,
                                                           processLifetimeDefinition,
                                                           protocol,
                                                           debugProfileState)

    // The same ports feed both the model start info and the device launch, so the worker and the
    // launched app use matching values.
    val targetDebuggingPorts = sessionHandler.preparePortsForDebugging(device, info, processLifetimeDefinition)
    val modelInfo = sessionHandler.createModelStartInfo(device, info, targetDebuggingPorts)
    val sessionModel = DotNetDebuggerSessionModel(modelInfo)
    // Properties are bound to project settings for the process lifetime, and apply then sets
    // hotReloadInfo on the bound result.
    sessionModel.sessionProperties.bindToSettings(processLifetimeDefinition.lifetime, environment.project).apply {
      this.hotReloadInfo.value = hotReloadRpcInitModel
    }

    // The session model is published to the worker before the app is launched on the device.
    model.activeSession.value = sessionModel

    val target = sessionHandler.runDeviceWithDebugging(
      deviceAppInfo,
      device,
      info,
      targetDebuggingPorts,
      processLifetimeDefinition,
      debugProfileState.envs,
      debugProfileState.extraMlaunchParameters)

    return queueSessionCreation(
      environment,
      debugProfileState,
      protocol,
      processLifetimeDefinition.lifetime,
      workerProcessHandler,
      target,
      sessionModel)
  }

  private suspend fun queueSessionCreation(environment: ExecutionEnvironment,
                                           debugProfileState: IOSDebugProfileState,
                                           protocol: Protocol,
                                           lifetime: Lifetime,
                                           workerProcessHandler: DebuggerWorkerProcessHandler,
                                           targetProcessHandler: ProcessHandler,
                                           sessionModel: DotNetDebuggerSessionModel): RunContentDescriptor {
    // Session creation is switched onto the UI context tied to the given lifetime, and only the
    // descriptor of the created session is returned.
    return withUiContext(lifetime) {
      createAndStartSession(environment,
                            debugProfileState,
                            protocol,
                            lifetime,
                            workerProcessHandler,
                            targetProcessHandler,
                            sessionModel).runContentDescriptor
    }
  }

  private fun createAndStartSession(
    env: ExecutionEnvironment,
    state: IOSDebugProfileState,
    protocol: IProtocol,
    sessionLifetime: Lifetime,
    workerProcessHandler: DebuggerWorkerProcessHandler,
    targetProcessHandler: ProcessHandler,
    sessionModel: DotNetDebuggerSessionModel): XDebugSession {

    val sessionManager = XDebuggerManager.getInstance(env.project)

    // execute combines the target and worker handlers, and the resulting handler and console are
    // handed to DotNetDebugProcess.
    val executionResult = state.execute(targetProcessHandler, workerProcessHandler)
    val riderDebugProcess = executionResult.processHandler
    val executionConsole = executionResult.executionConsole

    // The target handler begins notifying before the debug session is registered.
    targetProcessHandler.startNotify()

    // If the environment has no such user data, initialization is not fired manually.
    val fireInitializedManually = env.getUserData(DotNetDebugRunner.FIRE_INITIALIZED_MANUALLY) ?: false

    val xSession = sessionManager.startSession(
      env, object : XDebugProcessStarter() {
        // The debugger manager calls this with the new session, and every value captured from the
        // enclosing call is passed into the process.
        override fun start(session: XDebugSession): XDebugProcess {
          return DotNetDebugProcess(
            sessionLifetime,
            session,
            riderDebugProcess,
            executionConsole,
            protocol,
            sessionModel,
            fireInitializedManually,
            state,
            env
          )
        }
      })

    // Pause is enabled explicitly on each session this runner creates.
    xSession.setPauseActionSupported(true)
    return xSession
  }
}
