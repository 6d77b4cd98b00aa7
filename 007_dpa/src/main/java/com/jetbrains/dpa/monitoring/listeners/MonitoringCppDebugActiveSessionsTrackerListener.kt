/*
 * Starts a debug-mode monitoring session whenever a C++ debug process starts, whether it was
 * launched locally or attached to a native process. The session is registered with
 * SessionsController under the process handler and the native process id. Each session also gets a
 * promise that is cancelled before it is passed in. A launched process may not have its id yet, so
 * the session starts only once processId emits, on the main dispatcher. An attached process
 * already has its id, so its session starts at once. In both cases a termination listener is then
 * added to stop the session later, and other debug processes are ignored.
 */
package com.jetbrains.dpa.monitoring.listeners

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.util.lifetime
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebuggerManagerListener
import com.jetbrains.dpa.monitoring.services.SessionsController
import com.jetbrains.dpa.monitoring.sessions.Session
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rider.model.ProtocolDotNetSession
import com.jetbrains.rider.cpp.debugger.RiderCppLocalAttachedDebugProcess
import com.jetbrains.rider.cpp.debugger.RiderCppLocalDebugProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.AsyncPromise

class MonitoringCppDebugActiveSessionsTrackerListener(private val project: Project,
                                                      private val coroutineScope: CoroutineScope) : XDebuggerManagerListener {
  companion object {
    private val logger = Logger.getInstance(MonitoringCppDebugActiveSessionsTrackerListener::class.java)
  }

  override fun processStarted(debugProcess: XDebugProcess) {
    val processHandler = debugProcess.processHandler

    if (debugProcess is RiderCppLocalDebugProcess) {
      // adviseOnce reacts only to the first id value. If the project lifetime ends before an id
      // arrives, no session is ever started.
      debugProcess.processId.adviseOnce(project.lifetime) {
        logger.trace("debugProcess processId ${it}")
        // The callback may run off the UI thread, so startSession is moved to the main dispatcher.
        // It therefore runs after processStarted has returned.
        coroutineScope.launch(Dispatchers.Main) {
          SessionsController.getInstance(project).startSession(processHandler, AsyncPromise<ProtocolDotNetSession>().also { it.cancel() }, it.toInt(), Session.Mode.Debug)
        }
      }
    }
    // This is the case when the target is to attach to a native process
    else if (debugProcess is RiderCppLocalAttachedDebugProcess) {
      logger.trace("attaching debugger to a native process")
      // valueOrThrow requires processId to be set already; if it is empty this throws and no
      // termination listener is added.
      SessionsController.getInstance(project).startSession(processHandler, AsyncPromise<ProtocolDotNetSession>().also { it.cancel() },
                                                                            debugProcess.processId.valueOrThrow.toInt(),
                                                                            Session.Mode.Debug)
    }
    else {
      // Returning here keeps unrelated debug processes from getting a termination listener.
      return
    }
    // This runs right after the launch branch schedules its work, so the listener can exist before
    // the session does. Its removal is tied to a disposable nested in the project lifetime.
    processHandler.addProcessListener(MonitoringProcessTerminationListener(project, coroutineScope),
                                      project.lifetime.createNestedDisposable())
  }
}
