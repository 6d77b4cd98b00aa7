/*
 * Debug runner for Blazor WebAssembly launch-settings configurations, used only when the new Wasm
 * debugger setting is enabled and the Debug executor is selected. executeAsync wraps the incoming
 * state in a WasmHostDebugProfileState, awaits its preparation when required, and then defers to
 * the DotNetDebugRunner flow. initDebuggerSession starts a browser refresh host and a browser hub
 * and stores them on that state. It then builds a session model whose properties are bound to
 * settings, publishes it on the worker model, and starts an XDebugSession backed by
 * DotNetDebugProcess. Post-startup activities run once the debug connection first reports
 * initialization.
 */
package com.jetbrains.rider.debugger.wasm.host

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.DotNetDebugProcess
import com.jetbrains.rider.debugger.DotNetDebugRunner
import com.jetbrains.rider.debugger.actions.utils.OptionsUtil
import com.jetbrains.rider.debugger.editAndContinue.web.BrowserRefreshAgentManager
import com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings
import com.jetbrains.rider.debugger.wasm.BrowserHubManager
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.multiPlatform.RiderMultiPlatformBundle
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.IDotNetDebugProfileState
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.bindToSettings
import com.jetbrains.rider.run.configurations.RequiresPreparationRunProfileState
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfiguration
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfigurationParameters
import com.jetbrains.rider.run.configurations.project.DotNetProjectConfigurationParameters
import com.jetbrains.rider.run.dotNetCore.DotNetCoreDebugProfile
import com.jetbrains.rider.run.startupActivities.tryExecutePostStartupActivity
import com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost
import org.jetbrains.concurrency.await

class WasmHostDebugRunner : DotNetDebugRunner() {
  override fun canRun(executorId: String, runConfiguration: RunProfile): Boolean {
    // Each check returns false early, so the configuration is inspected only when the setting is
    // on and the executor is Debug.
    if (!DotNetDebuggerSettings.getInstance().enableNewWasmDebugger) return false
    if (executorId != ToolWindowId.DEBUG) return false
    // The `is` check smart-casts runConfiguration, so canDebug and isBlazorWasm can be called
    // directly; both must be true.
    return runConfiguration is LaunchSettingsConfiguration &&
      runConfiguration.canDebug() &&
      runConfiguration.isBlazorWasm()
  }

  override suspend fun executeAsync(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor? {
    // The Wasm state is created before preparation, so preparation and the base execution both run
    // on it rather than on the incoming state.
    return executeAfterPreparation(environment, createProfileState(environment, state))
  }

  private suspend fun executeAfterPreparation(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor? {
    // Only states that implement RequiresPreparationRunProfileState are prepared, and await
    // suspends until preparation finishes, so super.executeAsync never starts before that point.
    if (state is RequiresPreparationRunProfileState)
      state.prepareExecutionAsync(environment).await()

    return super.executeAsync(environment, state)
  }

  /**
   * Creates the debug profile state for Wasm applications.
   */
  private fun createProfileState(environment: ExecutionEnvironment, state: RunProfileState): WasmHostDebugProfileState {
    // canRun admits only LaunchSettingsConfiguration, and this cast relies on that; the state cast
    // below throws ClassCastException for anything that is not a DotNetCoreDebugProfile.
    val runConfiguration = environment.runProfile as LaunchSettingsConfiguration
    val project = environment.project
    val runtimeHost = RiderDotNetActiveRuntimeHost.getInstance(project)
    val executable = (state as DotNetCoreDebugProfile).executable
    // A missing active .NET runtime ends the run with a CantRunException; otherwise the runtime's
    // CLI path is passed as the last constructor argument.
    val runtime = runtimeHost.dotNetCoreRuntime.value
      ?: throw CantRunException(RiderMultiPlatformBundle.message("rider.mac.unable.to.get.runtime.information.message"))
    return WasmHostDebugProfileState(
      runConfiguration.parameters,
      runtime,
      executable,
      environment,
      runtime.cliExePath)
  }

  override suspend fun createAndStartSession(
    env: ExecutionEnvironment,
    state: IDotNetDebugProfileState,
    protocol: IProtocol,
    sessionLifetime: Lifetime,
    workerProcessHandler: DebuggerWorkerProcessHandler,
    sessionModel: DotNetDebuggerSessionModel,
    workerModel: DebuggerWorkerModel
  ): XDebugSession {
    // The `!!` turns a null execution result into a NullPointerException; the result's console and
    // process handler go to the debug process.
    val result = state.execute(env.executor, this, workerProcessHandler, sessionLifetime)!!
    val console = result.executionConsole
    val processHandler = result.processHandler

    // If the environment has no FIRE_INITIALIZED_MANUALLY entry, the value is false; it reaches
    // DotNetDebugProcess as its sessionReady argument.
    val sessionReady = env.getUserData(FIRE_INITIALIZED_MANUALLY) ?: false
    // This cast smart-casts state to WasmHostDebugProfileState for the starter below and throws if
    // the state is of any other type.
    state as WasmHostDebugProfileState

    val debugSession = XDebuggerManager.getInstance(env.project)
      .startSession(env, object : XDebugProcessStarter() {
        // The debugger manager calls start with the new session; the process shares the session
        // lifetime, protocol and session model used by the caller.
        override fun start(session: XDebugSession): XDebugProcess =
          DotNetDebugProcess(sessionLifetime,
            session,
            processHandler,
            console,
            protocol,
            sessionModel,
            sessionReady,
            state,
            env)
      })
    return debugSession
  }

  override suspend fun initDebuggerSession(
    helper: DebuggerHelperHost,
    processLifetimeDefinition: LifetimeDefinition,
    protocol: Protocol,
    state: IDotNetDebugProfileState,
    environment: ExecutionEnvironment
  ): RunContentDescriptor {
    val debugState = state as? IDotNetDebugProfileState
      ?: throw CantRunException(RiderRunBundle.message("dialog.message.not.supported.run.profile", state.javaClass))
    // The debugger-specific state must be the Wasm state, because the hosts started below are
    // stored on it.
    val wasmState = debugState as WasmHostDebugProfileState
    val project = environment.project

    val debugProfile = environment.runProfile as LaunchSettingsConfiguration
    val params = debugProfile.parameters
    // This can throw CantRunException before either host is started, so a failed lookup leaves
    // nothing running.
    val targetFramework = findTargetFramework(params, project)

    // Start the browser refresh host for the target framework of the startup project
    wasmState.browserRefreshHost = BrowserRefreshAgentManager.getInstance(project)
      .startHost(targetFramework,
        wasmState.dotNetExecutable.environmentVariables,
        processLifetimeDefinition.lifetime)

    // The browser hub is bound to the state's own browserHubLifetimeDef, not the process lifetime,
    // so it ends when that definition ends; both hosts receive the executable's environment
    // variables.
    wasmState.browserHub = BrowserHubManager.getInstance(project).start(
      wasmState.dotNetExecutable.environmentVariables,
      wasmState.browserHubLifetimeDef)

    // The pair holds the worker model first and the worker process handler second.
    val result = getModelAndHandler(environment, helper, processLifetimeDefinition, protocol, state)
    val model = result.first
    val wasmWorkerProcessHandler = result.second

    logger.trace("Creating start info")
    val debuggerSessionModel =
      DotNetDebuggerSessionModel(wasmState.createModelStartInfo(processLifetimeDefinition.lifetime)).apply {
        val properties = sessionProperties.bindToSettings(
          processLifetimeDefinition.lifetime,
          environment.project)
        properties.debugKind.set(OptionsUtil.toModelDebugKind(state.debugKind))
        properties.remoteDebug.set(state.remoteDebug)
        // Edit & Continue stays off for remote debugging
        properties.editAndContinueEnabled.set(
          properties.editAndContinueEnabled.valueOrDefault(false) &&
            !state.remoteDebug)
        // Heuristic path resolution follows remoteDebug. For example, remoteDebug true with Edit &
        // Continue enabled in settings gives editAndContinueEnabled false and
        // enableHeuristicPathResolve true.
        properties.enableHeuristicPathResolve.set(
          state.remoteDebug)
      }
    logger.trace("Setting session to worker")

    // The session model is published on the worker model before the frontend session is created.
    model.activeSession.set(debuggerSessionModel)

    val session = createAndStartSession(environment, state, protocol, processLifetimeDefinition.lifetime,
                                        wasmWorkerProcessHandler, debuggerSessionModel, model)

    // adviseOnce runs the handler only for the first value, and only while the process lifetime is
    // alive.
    debuggerSessionModel.initializedDebugConnection.adviseOnce(processLifetimeDefinition.lifetime) {
      runPostStartupActivity(environment, session, it)
    }
    logger.trace("Creating and starting frontend session")
    return session.runContentDescriptor
  }

  private fun findTargetFramework(launchSettingsParams: LaunchSettingsConfigurationParameters, project: Project): RdTargetFrameworkId? {
    // A null project list means the solution is still loading, and the run stops with
    // SOLUTION_IS_LOADING.
    val workspaceModel = project.solution.runnableProjectsModel.projects.valueOrNull
            ?: throw CantRunException(DotNetProjectConfigurationParameters.SOLUTION_IS_LOADING)

    // distinctBy keeps the first entry for each project path, so the filter leaves at most one
    // match; singleOrNull returns null only when no project has the launch settings path.
    val startupProject = workspaceModel
            .distinctBy { it.projectFilePath }
            .filter { it.projectFilePath == launchSettingsParams.projectFilePath }
            .singleOrNull()
            ?: throw CantRunException(DotNetProjectConfigurationParameters.PROJECT_NOT_SPECIFIED)

    // Prefer the output whose TFM matches the launch settings, otherwise fall back to the first output.
    val outputs = startupProject.projectOutputs
    // For example, with projectTFM "net8.0" and outputs net7.0 and net8.0, net8.0 is chosen. When
    // none match, the first output's tfm is returned. Empty outputs, or a first output without a
    // tfm, give null.
    return (outputs.firstOrNull { it.tfm?.presentableName == launchSettingsParams.projectTFM }
           ?: outputs.firstOrNull())?.tfm
  }

  /**
   * Runs the environment's post-startup activity for the session; the connectionInitialized value
   * does not change what is executed.
   */
  private fun runPostStartupActivity(environment: ExecutionEnvironment, session: XDebugSession, connectionInitialized: Boolean) {
    environment.tryExecutePostStartupActivity(session)
  }

  companion object {
    /**
     * Shared by all runner instances and used only for the trace messages around session creation.
     */
    private val logger = Logger.getInstance(WasmHostDebugRunner::class.java)
  }
}
