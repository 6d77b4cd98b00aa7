/*
 * Keeps the project bound to whichever session SessionsController reports as active, one binding
 * at a time. Each change of the active session runs on the EDT and either binds the new session
 * under a fresh lifetime or ends the current binding. The subscription and the lifetime chain both
 * hang off serviceLifetime, so both end when the service is disposed.
 */
package com.jetbrains.dpa.monitoring.services

import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.dpa.monitoring.bindSession
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
class ToolWindowActivationService(
    val project: Project,
    private val coroutineScope: CoroutineScope,
) : LifetimedService()
{
    companion object {
        fun getInstance(project: Project): ToolWindowActivationService = project.service()
    }

    init {
        val sessionsController = SessionsController.getInstance(project)
        val sessionProperty = sessionsController.activeSession
        val sequentialLifetime = SequentialLifetimes(serviceLifetime)

        // Each new active session is bound on the EDT; a null session ends the previous binding
        sessionProperty.advise(serviceLifetime) { session ->
            coroutineScope.launch(Dispatchers.EDT) {
                if (session != null) {
                    // next() ends the lifetime given to the previous session before returning a
                    // new one, so at most one session stays bound.
                    val newLifetime = sequentialLifetime.next()
                    project.bindSession(session, newLifetime.lifetime)
                } else {
                    sequentialLifetime.terminateCurrent()
                }
            }
        }
    }
}
