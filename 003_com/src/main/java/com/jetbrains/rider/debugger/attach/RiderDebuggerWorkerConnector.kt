/*
 * Opens a debugging session for a .NET debugger worker over an RD protocol socket, with the
 * frontend acting as either the socket client or the socket server. Each entry point creates a
 * nested lifetime that owns the dispatcher, wire, protocol, session model and process handler. It
 * then publishes the backend port for the session through the solution's connection helper model
 * and starts a debug session tab through createAndStartSession. Terminating that lifetime destroys
 * the process handler if it is still running. In the client variant, a dropped wire or an exited
 * process also tears the session down.
 */
package com.jetbrains.rider.debugger.attach

import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.protocol.IdeRootMarshallersProvider
import com.jetbrains.rd.util.put
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.nextTrueValueAsync
import com.jetbrains.rdclient.protocol.RdDispatcher
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.NotifiableDebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.RiderDebuggerWorkerModelManager
import com.jetbrains.rider.debugger.createAndStartSession
import com.jetbrains.rider.debugger.statistics.RiderDebuggerStatisticsCollector
import com.jetbrains.rider.model.debuggerWorkerConnectionHelperModel
import com.jetbrains.rider.model.debuggerWorker.DebuggerStartInfoBase
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.model.debuggerWorker.SessionProperties
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.IDebuggerOutputListener
import com.jetbrains.rider.run.bindToSettings
import org.jetbrains.annotations.Nls
import java.util.Timer
import java.util.TimerTask
import javax.swing.Icon

/**
 * Project-level service, so each open project gets its own connector, obtained through
 * getInstance.
 */
@Service(Service.Level.PROJECT)
class RiderDebuggerWorkerConnector(private val project: Project) {

    companion object {
        /**
         * Milliseconds to wait after a lost connection before destroying the process; a reconnect
         * within this window cancels the destroy.
         */
        private const val TERMINATION_AFTER_WIRE_DISCONNECT_DELAY = 4000L

        internal val LOG = logger<RiderDebuggerWorkerConnector>()
        fun getInstance(project: Project) = project.service<RiderDebuggerWorkerConnector>()
    }

    /**
     * Client variant: awaits the wire connection before building anything, then also wires process
     * exit, target exit and wire loss into the lifetime.
     */
    suspend fun startClientDebugSession(frontendToDebuggerPort: Int,
                                        backendToDebuggerPort: Int,
                                        sessionId: Long,
                                        @Nls sessionName: String,
                                        sessionIcon: Icon,
                                        startInfo: DebuggerStartInfoBase,
                                        sessionPropertyModifier: (SessionProperties) -> Unit,
                                        debuggerWorkerProcessHandlerFactory: (DebuggerWorkerModel) ->
                                        NotifiableDebuggerWorkerProcessHandler,
                                        executionConsoleFactory: (NotifiableDebuggerWorkerProcessHandler) ->
                                        ExecutionConsole,
                                        environment: ExecutionEnvironment?,
                                        lifetime: Lifetime) {

        LOG.trace("Start connecting to debugger worker: frontend port: $frontendToDebuggerPort, backend port: $backendToDebuggerPort")
        // Every subscription, model and socket below is bound to this nested lifetime, so
        // terminating it (or the parent lifetime) disposes the whole session at once.
        val debuggerLifetimeDef = lifetime.createNested()
        val dispatcher = RdDispatcher(debuggerLifetimeDef)
        // client => server
        val wire = SocketWire.Client(debuggerLifetimeDef, dispatcher, frontendToDebuggerPort, "FrontendToDebugWorker")
        LOG.trace("Waiting for protocol connection on port $frontendToDebuggerPort")
        // Suspends until the socket reports connected; nothing is sent to the backend or modelled
        // before the worker is reachable.
        wire.connected.nextTrueValueAsync(debuggerLifetimeDef.lifetime).await()
        LOG.trace("Received connection notification")
        // The startup activity is created here and attached to the handler below.
        val debuggerStartupActivity = RiderDebuggerStatisticsCollector
            .initializeDebuggerStartupActivity(project, RiderDockerProfileState::class.java)
        LOG.trace("Fire backend to connect to debugger on port $backendToDebuggerPort")
        // Publishes backendToDebuggerPort under sessionId, tied to the debugger lifetime, so the
        // backend knows where to connect for this session.
        project.solution.debuggerWorkerConnectionHelperModel.ports.put(debuggerLifetimeDef, sessionId, backendToDebuggerPort)
        val sessionModel = DotNetDebuggerSessionModel(startInfo)
        // bindToSettings runs before the modifier, so values the modifier sets take precedence
        // over the bound settings.
        val currentModelSessionProperties = bindToSettings(sessionModel.sessionProperties, debuggerLifetimeDef, project)
        sessionPropertyModifier(currentModelSessionProperties)
        // IdKind.Client matches the client wire role; the server variant uses IdKind.Server so the
        // two ends allocate distinct ids.
        val protocol = Protocol(
            "FrontendToDebuggerWorker", Serializers(IdeRootMarshallersProvider), Identities(IdKind.Client),
            dispatcher, wire, debuggerLifetimeDef)
        val debuggerWorkerModel = RiderDebuggerWorkerModelManager.createDebuggerModel(debuggerLifetimeDef, protocol)
        // The active session is set before the handler factory sees the model.
        debuggerWorkerModel.activeSession.set(sessionModel)

        val processHandler = debuggerWorkerProcessHandlerFactory(debuggerWorkerModel)
        processHandler.debuggerStartupActivity = debuggerStartupActivity
        val executionConsole = executionConsoleFactory(processHandler)

        // Wire loss is watched only in this client variant.
        adviceOnWireDisconnect(wire, processHandler, debuggerLifetimeDef)

        // Guards against calling destroyProcess on a handler that is already stopping or stopped,
        // for example when the lifetime ends because the process exited.
        debuggerLifetimeDef.onTermination {
            if (!processHandler.isProcessTerminating && !processHandler.isProcessTerminated) {
                processHandler.destroyProcess()
            }
        }

        // Process exit ends the lifetime on the application thread; executeIfAlive skips the
        // terminate when the lifetime has already ended.
        processHandler.addProcessListener(object: ProcessAdapter() {
            override fun processTerminated(event: ProcessEvent) {
                LOG.trace("Process exited. Terminating debugger lifetime")
                application.invokeLater {
                    debuggerLifetimeDef.executeIfAlive { debuggerLifetimeDef.terminate(true) }
                }
            }
        })

        // The worker's target-exit signal is turned into a destroyed-process notification carrying
        // the target's exit code.
        debuggerWorkerModel.targetExited.advise(debuggerLifetimeDef) { args ->
            LOG.trace("Target exited")
            processHandler.notifyProcessDestroyed(args.exitCode)
        }

        // Passes an output listener that overrides nothing.
        createAndStartSession(executionConsole, environment, project, debuggerLifetimeDef, processHandler,
            protocol, sessionModel, object : IDebuggerOutputListener{}, sessionId) { xDebuggerManager, xDebugProcessStarter ->
            xDebuggerManager.startSessionAndShowTab(
                sessionName, sessionIcon, environment?.contentToReuse, false, xDebugProcessStarter
            )
        }
    }

    /**
     * Destroys the process when the wire stays disconnected for
     * TERMINATION_AFTER_WIRE_DISCONNECT_DELAY ms after having been connected at least once.
     */
    private fun adviceOnWireDisconnect(wire: SocketWire.Client,
                                       processHandler: ProcessHandler,
                                       debuggerLifetime: Lifetime) {
        // Both flags are captured and mutated by the advise lambda below; they are per call, so
        // each session has its own state.
        var hasConnected = false
        var disconnectTimer: TimerTask? = null

        // A false value before any true value is ignored. After a true value, each false value
        // schedules a destroy and each later true value cancels the pending one.
        wire.connected.advise(debuggerLifetime) {
            if (it) {
                // If the wire has never connected, don't monitor disconnect. We're not attached yet
                hasConnected = true

                // The wire has reconnected - cancel the timer
                disconnectTimer?.cancel()
            } else if (hasConnected) {
                // We have lost the connection - start the timer to request termination
                disconnectTimer = object : TimerTask() {
                    override fun run() {
                        // The timer fires on a background thread, so the destroy is moved to the
                        // UI thread.
                        UIUtil.invokeLaterIfNeeded { processHandler.destroyProcess() }
                    }
                }

                // A new Timer is created for each disconnect; with the 4000 ms delay, a reconnect
                // at 3 s cancels the task and a reconnect at 5 s comes too late.
                Timer().schedule(disconnectTimer, TERMINATION_AFTER_WIRE_DISCONNECT_DELAY)
            }
        }
    }


    /**
     * Server variant: listens on frontendToDebuggerPort and builds the protocol, model, handler
     * and console before the worker connects. It adds no wire-loss, process-exit or target-exit
     * handling and no startup statistics.
     */
    suspend fun startServerDebugSession(frontendToDebuggerPort: Int,
                                        backendToDebuggerPort: Int,
                                        sessionId: Long,
                                        @Nls sessionName: String,
                                        sessionIcon: Icon,
                                        startInfo: DebuggerStartInfoBase,
                                        sessionPropertyModifier: (SessionProperties) -> Unit,
                                        debuggerWorkerProcessHandlerFactory: (DebuggerWorkerModel, Lifetime)
                                        -> DebuggerWorkerProcessHandler,
                                        executionConsoleFactory: (DebuggerWorkerProcessHandler)
                                        -> ExecutionConsole,
                                        environment: ExecutionEnvironment?,
                                        lifetime: Lifetime) {

        LOG.trace("Start connecting to debugger worker: frontend port: $frontendToDebuggerPort, backend port: $backendToDebuggerPort")
        val debuggerLifetimeDef = lifetime.createNested()
        val dispatcher = RdDispatcher(debuggerLifetimeDef)
        // The frontend listens on this port, so the worker must connect to it.
        val wire = SocketWire.Server(debuggerLifetimeDef, dispatcher, frontendToDebuggerPort, "FrontendToDebugWorker")

        val sessionModel = DotNetDebuggerSessionModel(startInfo)
        val currentModelSessionProperties = bindToSettings(sessionModel.sessionProperties, debuggerLifetimeDef, project)
        sessionPropertyModifier(currentModelSessionProperties)

        val protocol = Protocol(
            "FrontendToDebuggerWorker", Serializers(IdeRootMarshallersProvider), Identities(IdKind.Server),
            dispatcher, wire, debuggerLifetimeDef)
        val debuggerWorkerModel = RiderDebuggerWorkerModelManager.createDebuggerModel(debuggerLifetimeDef, protocol)
        debuggerWorkerModel.activeSession.set(sessionModel)

        // This factory also receives the debugger lifetime, unlike the client variant's factory.
        val processHandler = debuggerWorkerProcessHandlerFactory(debuggerWorkerModel, debuggerLifetimeDef.lifetime)
        val executionConsole = executionConsoleFactory(processHandler)
        // Awaiting only here lets the model and console exist before the worker attaches.
        wire.connected.nextTrueValueAsync(debuggerLifetimeDef.lifetime).await()
        // The backend port is published only after the worker has connected, the reverse of the
        // client variant, which connects first and publishes right after.
        project.solution.debuggerWorkerConnectionHelperModel.ports.put(debuggerLifetimeDef, sessionId, backendToDebuggerPort)

        // Same guard as the client variant: ending the lifetime destroys the handler unless it is
        // already stopping or stopped.
        debuggerLifetimeDef.onTermination {
            if (!processHandler.isProcessTerminating && !processHandler.isProcessTerminated) {
                processHandler.destroyProcess()
            }
        }

        // Receives the lifetime itself rather than its definition, unlike the client call.
        createAndStartSession(executionConsole, environment, project, debuggerLifetimeDef.lifetime, processHandler,
            protocol, sessionModel, object : IDebuggerOutputListener{}, sessionId) { xDebuggerManager, xDebugProcessStarter ->
            xDebuggerManager.startSessionAndShowTab(
                sessionName, sessionIcon, environment?.contentToReuse, false, xDebugProcessStarter)
        }
    }
}
