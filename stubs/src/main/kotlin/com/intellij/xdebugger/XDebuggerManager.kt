// Stand-in for the platform's debugger manager: starts debug sessions of a project and keeps them and its breakpoints.
package com.intellij.xdebugger

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon

abstract class XDebuggerManager {
  abstract val currentSession: XDebugSession?
  abstract val debugSessions: Array<XDebugSession>
  abstract val breakpointManager: XBreakpointManager

  abstract fun startSession(environment: ExecutionEnvironment, starter: XDebugProcessStarter): XDebugSession

  abstract fun startSessionAndShowTab(sessionName: String, icon: Icon?, contentToReuse: RunContentDescriptor?,
                                      showToolWindowOnSuspendOnly: Boolean, starter: XDebugProcessStarter): XDebugSession

  companion object {
    /** Where debug processes and sessions are announced on the project's message bus. */
    @JvmField val TOPIC: com.intellij.util.messages.Topic<XDebuggerManagerListener> =
      com.intellij.util.messages.Topic("XDebuggerManager", XDebuggerManagerListener::class.java)

    private val KEY = Key.create<XDebuggerManager>("standin.XDebuggerManager")

    @JvmStatic
    fun getInstance(project: Project): XDebuggerManager = synchronized(project) {
      project.getUserData(KEY) ?: XDebuggerManagerImpl(project).also { project.putUserData(KEY, it) }
    }
  }
}

/** The stand-in's manager: a session is created, its process started and initialised, and it becomes current. */
class XDebuggerManagerImpl(private val project: Project) : XDebuggerManager() {
  private val sessions = CopyOnWriteArrayList<XDebugSession>()
  override var currentSession: XDebugSession? = null
    private set
  override val debugSessions: Array<XDebugSession> get() = sessions.toTypedArray()
  override val breakpointManager: XBreakpointManager = XBreakpointManagerImpl(project)

  override fun startSession(environment: ExecutionEnvironment, starter: XDebugProcessStarter): XDebugSession =
    start(environment.runProfile.name, starter)

  override fun startSessionAndShowTab(sessionName: String, icon: Icon?, contentToReuse: RunContentDescriptor?,
                                      showToolWindowOnSuspendOnly: Boolean, starter: XDebugProcessStarter): XDebugSession =
    start(sessionName, starter)

  private fun start(name: String, starter: XDebugProcessStarter): XDebugSession {
    val session = XDebugSessionImpl(project, name)
    val process = starter.start(session)
    session.init(process)
    project.messageBus.syncPublisher(TOPIC).processStarted(process)
    sessions += session
    currentSession = session
    session.addSessionListener(object : XDebugSessionListener {
      override fun sessionStopped() {
        sessions -= session
        if (currentSession === session) currentSession = sessions.lastOrNull()
      }
    })
    return session
  }
}
