/*
 * Stops monitoring for a process when it is about to terminate. processWillTerminate takes the
 * handler from the event and asks SessionsController to try stopping the session registered for
 * that handler. The willBeDestroyed flag is passed through unchanged.
 */
package com.jetbrains.dpa.monitoring.listeners

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.dpa.monitoring.services.SessionsController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MonitoringProcessTerminationListener(private val project: Project,
                                           private val coroutineScope: CoroutineScope) : ProcessListener {
  companion object {
    private val logger = Logger.getInstance(MonitoringProcessTerminationListener::class.java)
  }

  override fun processWillTerminate(event: ProcessEvent, willBeDestroyed: Boolean) {
    // Events that carry no handler are dropped silently, since there is nothing to look the
    // session up by.
    val processHandler = event.processHandler ?: return

    logger.trace("processWillTerminate with processHandler:" + processHandler)
    // The stop is only scheduled on the main dispatcher, so it may run after the process has
    // already exited.
    coroutineScope.launch(Dispatchers.Main) {
      SessionsController.getInstance(project).tryStopSession(processHandler, willBeDestroyed)
    }
  }
}
