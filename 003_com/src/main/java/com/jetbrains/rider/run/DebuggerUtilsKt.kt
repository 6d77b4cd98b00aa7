/*
 * Runs a debugger auto-attach loop for a solution. startAutoAttachSession creates a server session
 * through the backend model, then starts runAutoAttachServer in a coroutine on the EDT, and
 * disposes the session when that coroutine ends. runAutoAttachServer keeps going while the
 * lifetime is alive. Each pass waits for a newly connected process, optionally filters it by pid,
 * attaches the debugger, and resumes the process once the debugger reports that same pid as
 * resumed.
 */
package com.jetbrains.rider.run

import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerManagerListener
import com.jetbrains.rd.ide.model.CreateServerResult
import com.jetbrains.rd.ide.model.debuggerAutoAttachModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.threading.coroutines.adviseSuspend
import com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler
import com.jetbrains.rider.debugger.launch.AttachFromCommandLineManager
import com.jetbrains.rider.projectView.solution

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

private val logger = Logger.getInstance("com.jetbrains.rider.run")

suspend fun runAutoAttachServer(
  project: Project,
  sessionId: String,
  lifetime: Lifetime,
  filter: (suspend (Int) -> Boolean)? = null
) {
  val autoAttach = project.solution.debuggerAutoAttachModel
  // The first connection result is discarded and that process is resumed without attaching, so
  // only later connections reach the loop.
  autoAttach.awaitNewProcessConnection.startSuspending(sessionId)
  autoAttach.resumeCurrentProcess.startSuspending(sessionId)

  while (lifetime.isAlive) {
    //wait until new process connected to debugger worker
    val pid = autoAttach.awaitNewProcessConnection.startSuspending(sessionId).toInt()
    // A pid of 0 is logged and skipped without calling resumeCurrentProcess.
    if (pid == 0) {
      logger.error("auto attach $sessionId: pid is 0")
      continue
    }
    // Processes rejected by the filter are resumed unattached; with no filter, every nonzero pid
    // is attached.
    if (filter != null && !filter(pid)) {
      //if this process is not filtered then just resume them to handle by debugger
      autoAttach.resumeCurrentProcess.startSuspending(sessionId)
      continue
    }
    logger.warn("process $pid is connected")
    AttachFromCommandLineManager.attach(project, pid)
    logger.warn("debugger attached to process $pid")


    // wait until the debugger reports the attached process as resumed
    coroutineScope {
      // Suspends the loop until the listener below resumes the matching pid, so attaches happen
      // one at a time.
      suspendCancellableCoroutine { cont ->
        project.messageBus.connect(this).subscribe(XDebuggerManager.TOPIC, object : XDebuggerManagerListener {
          override fun processStarted(debugProcess: XDebugProcess) {
            val handler = debugProcess.processHandler
            if (handler is DebuggerWorkerProcessHandler)
              handler.targetResumed.adviseSuspend(lifetime, Dispatchers.EDT) { resumedPid ->
                if (resumedPid.toInt() != pid) return@adviseSuspend

                logger.info("Resuming process $pid after attach.")
                autoAttach.resumeCurrentProcess.startSuspending(sessionId)
                project.messageBus.syncPublisher(AutoAttachDebuggerListener.TOPIC).processAttached()
                logger.info("Process $pid resumed successfully.")
                cont.resume(Unit)
              }
          }
        })
      }
    }
  }
}

suspend fun startAutoAttachSession(
  project: Project,
  lifetime: Lifetime,
  filter: (suspend (Int) -> Boolean)? = null
): CreateServerResult {
  val autoAttach = project.solution.debuggerAutoAttachModel
  val result = autoAttach.createServer.startSuspending(lifetime, Unit)
  lifetime.coroutineScope.launch(Dispatchers.EDT) {
    try {
      runAutoAttachServer(project, result.sessionId, lifetime, filter)
    }
    finally {
      // Runs in finally, so the session is disposed whether the loop ends normally, throws or is
      // cancelled.
      autoAttach.disposeServer.fire(result.sessionId)
    }
  }
  return result
}
