package com.jetbrains.dpa.monitoring.services

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.dpa.monitoring.MonitoringUsagesCollector
import com.jetbrains.dpa.monitoring.sessions.Session
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.ProtocolDotNetSession
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.concurrency.AsyncPromise

/**
 * Keeps one monitoring session per process handler and which of them the tool window shows.
 */
@Service(Service.Level.PROJECT)
class SessionsController(private val project: Project, private val coroutineScope: CoroutineScope) : LifetimedService() {
    companion object {
        private val logger = Logger.getInstance(SessionsController::class.java)
        fun getInstance(project: Project): SessionsController = project.service()
    }

    private class Entry(val session: Session, val lifetime: LifetimeDefinition) {
        var stopped = false
    }

    private val sessions = LinkedHashMap<ProcessHandler, Entry>()

    val activeSession: IProperty<Session?> = Property(null)

    fun getSession(processHandler: ProcessHandler): Session? = sessions[processHandler]?.session

    fun startSession(processHandler: ProcessHandler, protocolSessionPromise: AsyncPromise<ProtocolDotNetSession>, pid: Int, mode: Session.Mode) {
        if (sessions.containsKey(processHandler)) return
        // From the first session on, the Monitoring tool window follows the active session.
        ToolWindowActivationService.getInstance(project)
        MonitoringUsagesCollector.RUN_INITIATED.log(mode)
        protocolSessionPromise.onSuccess { MonitoringUsagesCollector.RUN_ATTACHED.log(mode, true) }
        protocolSessionPromise.onError { MonitoringUsagesCollector.RUN_ATTACHED.log(mode, false) }

        val lifetime = serviceLifetime.createNested()
        val session = try {
            Session(project, processHandler, protocolSessionPromise, pid, mode, lifetime, coroutineScope)
        } catch (e: Throwable) {
            logger.warn("Monitoring of process $pid is not started", e)
            lifetime.terminate()
            return
        }
        sessions[processHandler] = Entry(session, lifetime)
        activate(session)
    }

    fun tryStopSession(processHandler: ProcessHandler, willBeDestroyed: Boolean) {
        val entry = sessions[processHandler]?.takeUnless { it.stopped } ?: return
        entry.stopped = true
        entry.session.stop(willBeDestroyed)
    }

    fun deleteSession(processHandler: ProcessHandler) {
        val entry = sessions.remove(processHandler) ?: return
        if (activeSession.value === entry.session) activeSession.set(null)
        if (!entry.stopped) entry.session.stop(false)
        entry.lifetime.terminate()
    }

    fun activateSession(processHandler: ProcessHandler?) {
        val session = processHandler?.let { sessions[it]?.session }
        if (session == null) activeSession.set(null) else activate(session)
    }

    private fun activate(session: Session) {
        activeSession.set(session)
        session.uiActivated.set(true)
    }
}
