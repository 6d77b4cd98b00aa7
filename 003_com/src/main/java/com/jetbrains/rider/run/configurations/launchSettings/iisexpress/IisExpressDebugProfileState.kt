/*
 * Runs an IIS Express hosted .NET application under the debugger. prepareExecution starts the IIS
 * Express session, waits for the hosted process to be reported and then builds a suspended attach
 * state from the runtime, which it stores in wrappedState. Almost every debug profile member
 * afterwards forwards to that wrapped state. prepareExecution must therefore complete before any
 * other member is used. Each execute path also ties the session's shutdown to the termination of
 * the returned process handler.
 */
package com.jetbrains.rider.run.configurations.launchSettings.iisexpress

import com.intellij.execution.CantRunException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.reactive.adviseNotNullOnce
import com.jetbrains.rd.util.threading.coroutines.async
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rd.util.threading.coroutines.nextNotNullValue
import com.jetbrains.rider.debugger.DebuggerHelperHost
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.model.RdIisExpressHostedProcessInfo
import com.jetbrains.rider.model.RdIisExpressRunSession
import com.jetbrains.rider.run.ConsoleKind
import com.jetbrains.rider.run.IDotNetDebugProfileState
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.launchSettings.IisUtils
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfigurationParameters
import com.jetbrains.rider.runtime.RunningAssemblyInfo
import com.jetbrains.rider.runtime.SuspendedAttachableDotNetRuntime
import java.io.File
import kotlinx.coroutines.Dispatchers

class IisExpressDebugProfileState(project: Project,
                                  private val parameters: LaunchSettingsConfigurationParameters,
                                  private val applicationCommandLine: GeneralCommandLine,
                                  private val runtime: SuspendedAttachableDotNetRuntime,
                                  private val executableAssemblyPath: String)
    : IisExpressRunProfileStateBase(project, parameters, applicationCommandLine), IDotNetDebugProfileState {

    private val isDebugState = true

    override fun isDebugState() = isDebugState
    /**
     * Assigned only at the end of prepareExecution; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wrappedState: IDotNetDebugProfileState

    /**
     * Suspends until the session publishes its first non-null hostedProcessInfo after
     * startSession, with the waiting coroutine scoped to sessionLifetime on the EDT dispatcher.
     */
    private suspend fun getProcessDataAsync(session: RdIisExpressRunSession, sessionLifetime: Lifetime): RdIisExpressHostedProcessInfo {
        // Start waiting for the hosted process info before the session is started
        val deferredPid = sessionLifetime.async(Dispatchers.EDT) {
            session.hostedProcessInfo.nextNotNullValue()
        }
        startSession()
        return deferredPid.await()
    }

    /**
     * Combines the application command line with a pid reported by IIS Express; the display name
     * is the last path component, so exePath "/opt/app/run" gives "run".
     */
    private fun createProcessInfo(pid: Int): ProcessInfo {
        return ProcessInfo(
            pid,
            applicationCommandLine.preparedCommandLine,
            File(applicationCommandLine.exePath).name,
            applicationCommandLine.commandLineString,
            applicationCommandLine.exePath
        )
    }

    override suspend fun prepareExecution(environment: ExecutionEnvironment) {
        // Runs before sessionAndLifetime is read below.
        super.prepareExecution(environment)

        val (session, lifetime) = sessionAndLifetime

        // The browser is started only when the environment has a configuration; the lambda lets
        // IisUtils check whether the session lifetime has ended.
        environment.runnerAndConfigurationSettings?.configuration?.let { runProfile ->
            IisUtils.startBrowserIfRequired(environment, parameters, runProfile) { isLifetimeTerminated(lifetime) }
        }

        // Subscribed before getProcessDataAsync starts the session, so the debug request fires
        // once, when the IIS Express process id first becomes non-null, and never after the
        // lifetime ends.
        session.iisExpressProcessId.adviseNotNullOnce(lifetime) {  launchDebugRequest(lifetime, this, it) }

        val info = getProcessDataAsync(session, lifetime)
        // Uses the hosted process id, not the IIS Express process id seen above, because the
        // debugger attaches to the hosted process.
        val processInfo = createProcessInfo(info.processId)
        val runningAssemblyInfo = RunningAssemblyInfo(
            processInfo,
            info.threadId,
            info.platformArchitecture,
            executableAssemblyPath
        )

        // The callback receives the console created by the wrapped state and streams the session's
        // output into it.
        wrappedState = runtime.createDebugAttachSuspendedState(runningAssemblyInfo, environment) {
            startConsoleOutput(lifetime, session, this@IisExpressDebugProfileState, it)
        }
    }

    /**
     * These overrides add nothing and forward to wrappedState.
     */
    override suspend fun checkBeforeExecution() = wrappedState.checkBeforeExecution()

    override suspend fun createModelStartInfo(lifetime: Lifetime) = wrappedState.createModelStartInfo(lifetime)

    override suspend fun createWorkerRunInfo(lifetime: Lifetime, helper: DebuggerHelperHost, port: Int)
        = wrappedState.createWorkerRunInfo(lifetime, helper, port)

    override val attached: Boolean
        get() = wrappedState.attached

    /**
     * Makes the IIS Express session end with the debugged process, whichever process handler was
     * produced.
     */
    private fun attachSessionShutdown(result: ExecutionResult) {
        val (session, lifetime) = sessionAndLifetime

        val processListener = object: ProcessAdapter() {
            override fun processTerminated(event: ProcessEvent) {
                iisExpressHost.shutdownSession(session)
            }
        }
        result.processHandler.addProcessListener(processListener)

        // The listener alone misses a process that terminated before it was added, so the handler
        // is checked once here, and only while the session lifetime is still alive.
        lifetime.executeIfAlive { shutdownSessionIfTerminated(result, this, session) }
    }

    override suspend fun execute(executor: Executor, runner: ProgramRunner<*>, workerProcessHandler: DebuggerWorkerProcessHandler): ExecutionResult {
        // A null result from the wrapped state fails here with NullPointerException rather than
        // returning without shutdown hooks.
        val result = wrappedState.execute(executor, runner, workerProcessHandler)!!
        attachSessionShutdown(result)
        return result
    }

    override suspend fun execute(executor: Executor, runner: ProgramRunner<*>, workerProcessHandler: DebuggerWorkerProcessHandler, lifetime: Lifetime): ExecutionResult {
        val result = wrappedState.execute(executor, runner, workerProcessHandler, lifetime)!!
        attachSessionShutdown(result)
        return result
    }

    override val consoleKind: ConsoleKind
        get() = wrappedState.consoleKind

    /**
     * Only the debug executor is accepted; any other id, including a null executor, raises
     * CantRunException. A null result from the wrapped state is returned as is, with no shutdown
     * hook attached.
     */
    override fun execute(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult? {
        return when(executor?.id) {
            ToolWindowId.DEBUG -> {
                val result = wrappedState.execute(executor, runner)
                result?.let { attachSessionShutdown(result) }
                result
            }
            else -> throw CantRunException(RiderRunBundle.message("dialog.message.unsupported.executor.error", executor.toString()))
        }
    }

    override suspend fun getLauncherInfo(lifetime: Lifetime, helper: DebuggerHelperHost)
        = wrappedState.getLauncherInfo(lifetime, helper)


    companion object {

        private fun isLifetimeTerminated(lifetime: Lifetime): Boolean { return !lifetime.isAlive }

        private fun launchDebugRequest(lifetime: Lifetime, state: IisExpressDebugProfileState, pid: Int) {
            // Runs off the EDT because reading launch settings and the launch profile suspends;
            // the job is cancelled with the session lifetime.
            lifetime.launch(Dispatchers.Default) {
                val launchSettings = state.parameters.getLaunchSettingsSuspend()
                val launchProfile = state.parameters.getLaunchSettingsProfileSuspend()

                IisUtils.startDebugRequest(state.parameters, launchSettings, launchProfile)
            }
        }

        private fun startConsoleOutput(lifetime: Lifetime, session: RdIisExpressRunSession, state: IisExpressDebugProfileState, console: ConsoleViewImpl) {
            // The showIisExpressOutput flag from the parameters is passed along to IisUtils with
            // each text chunk and its content type printed to the console.
            IisUtils.startConsumeSessionOutput(lifetime, session, state.parameters.showIisExpressOutput) { text, contentType ->
                console.print(text, contentType)
            }
        }

        // Shuts the session down only if the process handler has already terminated; otherwise the
        // listener added in attachSessionShutdown handles it.
        private fun shutdownSessionIfTerminated(result: ExecutionResult, state: IisExpressDebugProfileState, session: RdIisExpressRunSession) {
            if (result.processHandler.isProcessTerminated) {
                state.iisExpressHost.shutdownSession(session)
            }
        }
    }
}
