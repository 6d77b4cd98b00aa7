/*
 * Starts a monitoring session for .NET processes that the IDE launches with the Run or Debug
 * executor, when the subclass accepts the runner. processStarted filters the event, adds a
 * termination listener, and then takes one of three paths. The first uses a protocol session
 * already stored in the handler's user data. The second is a plain OS or external console process
 * whose pid is read at once. The third is a debugger worker whose pid arrives later through its
 * reactive model. The last two paths ask the backend over the rd protocol to attach to the pid,
 * then pass the resulting promise, pid and mode to SessionsController.
 */
package com.jetbrains.dpa.monitoring.listeners

import com.intellij.execution.ExecutionListener
import com.intellij.execution.process.BaseOSProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.dpa.DpaExtension
import com.jetbrains.dpa.monitoring.services.SessionsController
import com.jetbrains.dpa.monitoring.sessions.Session
import com.jetbrains.dpa.utils.processId
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.model.AttachProcessArgs
import com.jetbrains.rider.model.ProtocolDotNetSession
import com.jetbrains.rider.model.debuggerWorker.DebuggerSessionInfo
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.SolutionConfigurationManager
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.ExternalConsoleProcessHandler
import com.jetbrains.rider.run.configurations.unity.UnityAttachRunConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.AsyncPromise

/**
 * Subclasses decide only which runners qualify; the executor check, process-kind dispatch and
 * session start are shared here.
 */
abstract class BasicMonitoringExecutionListener(
    protected val project: Project,
    private val coroutineScope: CoroutineScope,
) : ExecutionListener {
    companion object {
        internal val logger =
            Logger.getInstance(BasicMonitoringExecutionListener::class.java)

        private const val DEBUG_EXECUTOR_ID = "Debug"
        private const val RUN_EXECUTOR_ID = "Run"
    }

    /**
     * Checked after the terminated-process and executor-id filters, so it is only consulted for
     * live Run or Debug launches.
     */
    protected abstract fun isRunnerAllowed(runner: ProgramRunner<*>): Boolean

    /**
     * Forwards IntelliJ process lifecycle callbacks to the backend's ProcessListener signals.
     * startNotified sends the pid captured at construction, not anything taken from the event.
     */
    private class ProcessListenerAdapter(
        val pid: Int,
        val processListener: com.jetbrains.rider.model.ProcessListener
    ) : ProcessAdapter() {
        override fun processWillTerminate(event: ProcessEvent, willBeDestroyed: Boolean) {
            processListener.processWillTerminate.fire(willBeDestroyed)
        }

        override fun processTerminated(event: ProcessEvent) {
            processListener.processTerminated.fire(event.exitCode)
        }

        override fun startNotified(event: ProcessEvent) {
            processListener.startNotified.fire(pid)
        }

        override fun processNotStarted() {
            processListener.processNotStarted.fire(Unit)
        }
    }

    private fun isRunViaDpaRunner(processHandler: ProcessHandler) : Boolean {
        val str = when (processHandler) {
            is BaseOSProcessHandler -> processHandler.commandLine
            is ExternalConsoleProcessHandler -> processHandler.commandLineString
            else -> throw IllegalArgumentException("Unsupported process handler type: ${processHandler::class.java.name}")
        }
        return str.contains("JetBrains.DPA.Runner.exe")
    }

    /**
     * Used when the handler already carries a protocol session. The mode comes from that session's
     * debug flag rather than from the executor id.
     */
    private fun handleStartViaDpaRunner(protocolSession: ProtocolDotNetSession, env: ExecutionEnvironment,
                                        processHandler: ProcessHandler) {
        val mode = if (protocolSession.debug) Session.Mode.Debug else Session.Mode.Run
        fun foo(pid:Int) {
            logger.trace("pid:$pid mapped for processHandler:$processHandler")
            // The promise is handed over already resolved with the known session, so
            // SessionsController gets a session without a backend attach round trip.
            SessionsController.getInstance(project).startSession(processHandler, AsyncPromise<ProtocolDotNetSession>().also { it.setResult(protocolSession) }, pid, mode)
        }

        // The pid is a reactive property and may still be null when the process starts.
        val pid = protocolSession.pid.value
        if (pid != null) {
            foo(pid)
        }
        else {
            // wait until the runner reports the pid, then start the session on the UI thread
            protocolSession.pid.adviseUntil(env.lifetime) {
                if (it != null) {
                    coroutineScope.launch(Dispatchers.Main) { foo(it) }
                }
                return@adviseUntil it != null
            }
        }
    }

    /**
     * Returns a promise that completes with the backend's protocol session for the pid. It is
     * cancelled when the handler is already marked processed, when the session id is unknown, or
     * when the attach call is cancelled. It fails when the attach call faults.
     */
    private fun startDotNetSession(lifetime: Lifetime, debug: Boolean, pid: Int,
                                   processHandler: ProcessHandler)
            : AsyncPromise<ProtocolDotNetSession> {
        val promise = AsyncPromise<ProtocolDotNetSession>()
        // A handler flagged with IS_PROCESSED_KEY gets an immediately cancelled promise, and no
        // attach request is sent.
        if (processHandler.getUserData(DpaExtension.IS_PROCESSED_KEY) == true) {
            promise.cancel()
            return promise
        }

        val configurationId = SolutionConfigurationManager.getInstance(project).activeConfigurationAndPlatform
        val args = AttachProcessArgs(configurationId, debug, true, pid, null)
        // The attach task and its result subscription are both bound to the given lifetime, so
        // ending the execution environment drops the callback.
        project.solution.dpaModel.processAttach.start(lifetime, args).result.adviseOnce(lifetime) { result ->
            when (result) {
                is RdTaskResult.Success -> {
                    // In run mode the process has already started before the adapter is added
                    // below, so the start signal is fired by hand with the pid. No such call is
                    // made for debug mode.
                    if (!debug) {
                        result.value.processListener.startNotified.fire(pid)
                    }
                    processHandler.addProcessListener(ProcessListenerAdapter(pid, result.value.processListener))
                    // The task result carries only a session id. The session itself is looked up
                    // in the monitoring model's dotNetSessions, and a missing entry cancels the
                    // promise.
                    val dpaSessionResult = project.solution.monitoringToolModel.dotNetSessions[result.value.sessionId]
                    if (dpaSessionResult != null) {
                        promise.setResult(dpaSessionResult)
                    } else {
                        promise.cancel()
                    }
                }
                is RdTaskResult.Fault -> {
                    // Faults are logged and passed on as the promise error, so the consumer sees
                    // the failure instead of a cancellation.
                    logger.warn(result.error)
                    promise.setError(result.error)
                }

                is RdTaskResult.Cancelled -> {
                    // No need to warn
                    logger.info("DPA prepare for montioring was cancelled")
                    promise.cancel()
                }
            }
        }

        return promise
    }


    /**
     * Entry point for every process start the IDE reports to this listener.
     */
    override fun processStarted(executorId: String, env: ExecutionEnvironment, processHandler: ProcessHandler) {
        // A handler that is already terminating or terminated is ignored, so no session is created
        // for a process that is already ending.
        if (processHandler.isProcessTerminating || processHandler.isProcessTerminated) {
            // process has not been started, or has been already terminated
            return
        }

        if (!(executorId == DEBUG_EXECUTOR_ID ||
                    executorId == RUN_EXECUTOR_ID
                    )) {
            return
        }

        val runner = env.runner
        if (!isRunnerAllowed(runner)) {
            return
        }

        logger.trace("processStarted with executorId:" + executorId)


    // Added before the branching below, so every process that passes the filters gets the
    // termination listener. It is disposed with a child of the project lifetime.
    processHandler.addProcessListener(MonitoringProcessTerminationListener(project, coroutineScope), project.lifetime.createNestedDisposable())

        // A session stored under MONITORING_MODEL_KEY selects the runner path. Otherwise the
        // handler's type decides how the pid is found.
        val protocolSession :  ProtocolDotNetSession? = processHandler.getUserData(DpaExtension.MONITORING_MODEL_KEY)
        if (protocolSession != null) {
            logger.trace("dpa session found")
            handleStartViaDpaRunner(protocolSession, env, processHandler)
        } else {
            when (processHandler) {
                is BaseOSProcessHandler,
                is ExternalConsoleProcessHandler -> {
                    logger.trace("normal run")
                    // processId may be null. The non-null assertions below then throw, and no
                    // session is started.
                    val pid = processHandler.processId

                    SessionsController.getInstance(project).startSession(processHandler, startDotNetSession(env.lifetime, false, pid!!, processHandler), pid!!, Session.Mode.Run)
                }
                is DebuggerWorkerProcessHandler -> {
                    // For a Unity attach configuration with a known editor pid, the session starts
                    // in debug mode with an already cancelled promise, so no backend attach
                    // happens. The return skips the worker model subscription.
                    if (env.runProfile is UnityAttachRunConfiguration && (env.runProfile as UnityAttachRunConfiguration).unityEditorPid != null) {
                        val pid = (env.runProfile as UnityAttachRunConfiguration).unityEditorPid
                        SessionsController.getInstance(project).startSession(
                            processHandler,
                            AsyncPromise<ProtocolDotNetSession>().also {
                                it.cancel()
                            },
                            pid!!,
                            Session.Mode.Debug
                        )
                        return
                    }
                    // Fires for every active-session change during the environment lifetime. Each
                    // non-null session subscribes once to its own targetReady.
                    processHandler.workerModel.activeSession.advise(env.lifetime) activeSession@{ sessionInfo ->
                        if (sessionInfo == null) return@activeSession
                        logger.trace("debug workerModel has active session")
                        sessionInfo.targetReady.adviseOnce(env.lifetime) targetReady@{ targetSessionInfo: DebuggerSessionInfo ->
                            logger.trace("debug workerModel targetReady")
                            // A processId of -1 means the debugger gave no target pid. In that
                            // case the pid stored under PID_KEY is used, and without it monitoring
                            // is skipped with only a trace message.
                            if (targetSessionInfo.processId == -1) {
                                logger.trace("Debug session does not provide target process pid")
                                val pid = processHandler.getUserData(DebuggerWorkerProcessHandler.PID_KEY)
                                if (pid != null) {
                                    logger.trace("Find pid in user data: $pid")
                                    SessionsController.getInstance(project)
                                        .startSession(
                                            processHandler,
                                            startDotNetSession(env.lifetime, true, pid, processHandler),
                                            pid,
                                            Session.Mode.Debug
                                        )
                                } else {
                                    logger.trace("invalid pid=${targetSessionInfo.processId} received from debug workerModel, can't run monitoring")
                                }
                            } else {
                                // The debugger reported a real target pid, which is used for both
                                // the attach request and the session.
                                SessionsController.getInstance(project)
                                    .startSession(
                                        processHandler,
                                        startDotNetSession(env.lifetime, true, targetSessionInfo.processId, processHandler),
                                        targetSessionInfo.processId,
                                        Session.Mode.Debug
                                    )
                            }
                        }
                    }
                }
            }

        }
    }
}
