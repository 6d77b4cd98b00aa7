package com.jetbrains.rider.debugger

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.rd.util.withUiContext
import com.intellij.openapi.util.Key
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.framework.serverPort
import com.jetbrains.rd.protocol.IdeRootMarshallersProvider
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.protocol.RdDispatcher
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.run.IDotNetDebugProfileState
import com.jetbrains.rider.run.RiderAsyncProgramRunner
import com.jetbrains.rider.run.bindToSettings
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** A runner of .NET run configurations (marker for listeners that look for them). */
interface DotNetRunnerBase

abstract class RiderDebugRunner : RiderAsyncProgramRunner<RunnerSettings>() {
    override fun getRunnerId(): String = javaClass.simpleName

    override suspend fun executeAsync(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor? {
        val debugState = state as? IDotNetDebugProfileState
                         ?: throw CantRunException(RiderDebuggerBundle.message("dialog.message.this.run.profile.not.supported", state::class.java))
        debugState.checkBeforeExecution()
        val project = environment.project
        val lifetimeDefinition = project.lifetime.createNested()
        try {
            val dispatcher = RdDispatcher(lifetimeDefinition)
            val wire = SocketWire.Server(lifetimeDefinition, dispatcher, null, "FrontendToDebugWorker")
            val protocol = Protocol("FrontendToDebuggerWorker", Serializers(IdeRootMarshallersProvider), Identities(IdKind.Server),
                                    dispatcher, wire, lifetimeDefinition)
            return initDebuggerSession(DebuggerHelperHost.getInstance(project), lifetimeDefinition, protocol, debugState, environment)
        }
        catch (e: Throwable) {
            lifetimeDefinition.terminate()
            throw e
        }
    }

    protected abstract suspend fun initDebuggerSession(helper: DebuggerHelperHost,
                                                       processLifetimeDefinition: LifetimeDefinition,
                                                       protocol: Protocol,
                                                       state: IDotNetDebugProfileState,
                                                       environment: ExecutionEnvironment): RunContentDescriptor

    protected suspend fun getModelAndHandler(environment: ExecutionEnvironment,
                                             helper: DebuggerHelperHost,
                                             processLifetimeDefinition: LifetimeDefinition,
                                             protocol: Protocol,
                                             state: IDotNetDebugProfileState): Pair<DebuggerWorkerModel, DebuggerWorkerProcessHandler> {
        val model = RiderDebuggerWorkerModelManager.createDebuggerModel(processLifetimeDefinition, protocol)
        val port = protocol.wire.serverPort
        val runInfo = state.createWorkerRunInfo(processLifetimeDefinition, helper, port)
                      ?: throw CantRunException(RiderDebuggerBundle.message("dialog.message.this.run.profile.not.supported", state::class.java))
        val handler = state.startDebuggerWorker(runInfo.commandLine, model, port, processLifetimeDefinition)
        runInfo.processListeners.forEach { handler.addProcessListener(it) }
        return model to handler
    }

    companion object {
        fun createLogSubDir(project: Project, folderName: String, prefix: String): File {
            val stamp = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS").format(Date())
            return File(File(RiderEnvironment.logDirectory, folderName), "$prefix.$stamp").also { it.mkdirs() }
        }
    }
}

/** The debug runner of .NET run configurations: one worker, one session model, one debug session. Registered, it runs the attach dialog's configurations and those marked debuggable. */
open class DotNetDebugRunner : RiderDebugRunner() {
    override fun canRun(executorId: String, profile: RunProfile): Boolean =
        executorId == com.intellij.execution.executors.DefaultDebugExecutor.EXECUTOR_ID && (profile is com.jetbrains.rider.debugger.attach.RiderAttachConfiguration || profile is IRiderDebuggable)

    override suspend fun initDebuggerSession(helper: DebuggerHelperHost,
                                             processLifetimeDefinition: LifetimeDefinition,
                                             protocol: Protocol,
                                             state: IDotNetDebugProfileState,
                                             environment: ExecutionEnvironment): RunContentDescriptor {
        val (model, workerProcessHandler) = getModelAndHandler(environment, helper, processLifetimeDefinition, protocol, state)
        val startInfo = state.createModelStartInfo(processLifetimeDefinition)
                        ?: throw CantRunException(RiderDebuggerBundle.message("dialog.message.this.run.profile.not.supported", state::class.java))
        val sessionModel = DotNetDebuggerSessionModel(startInfo)
        sessionModel.sessionProperties.bindToSettings(processLifetimeDefinition, environment.project)
        model.activeSession.set(sessionModel)
        val session = withUiContext(processLifetimeDefinition) {
            createAndStartSession(environment, state, protocol, processLifetimeDefinition, workerProcessHandler, sessionModel, model)
        }
        return session.runContentDescriptor
    }

    protected open suspend fun createAndStartSession(env: ExecutionEnvironment,
                                                     state: IDotNetDebugProfileState,
                                                     protocol: IProtocol,
                                                     sessionLifetime: Lifetime,
                                                     workerProcessHandler: DebuggerWorkerProcessHandler,
                                                     sessionModel: DotNetDebuggerSessionModel,
                                                     workerModel: DebuggerWorkerModel): XDebugSession {
        val result = state.execute(env.executor, this, workerProcessHandler, sessionLifetime)
                     ?: throw CantRunException(RiderDebuggerBundle.message("dialog.message.this.run.profile.not.supported", state::class.java))
        return createAndStartSession(result.executionConsole, env, sessionLifetime, result.processHandler, protocol, sessionModel, state,
                                     isMixedMode = (env.runProfile as? IMixedModeDebugAwareRunConfiguration)?.useMixedDebugMode() == true) { manager, starter -> manager.startSession(env, starter) }
    }

    companion object {
        /** Set on an environment whose session tells itself when the debugged process is ready. */
        val FIRE_INITIALIZED_MANUALLY: Key<Boolean> = Key.create("DotNetDebugRunner.FIRE_INITIALIZED_MANUALLY")
    }
}

abstract class DotNetProgramRunner : RiderAsyncProgramRunner<RunnerSettings>(), DotNetRunnerBase

interface IMixedModeDebugAwareRunConfiguration {
    fun useMixedDebugMode(): Boolean
}
