// Stand-in for the platform's debug session: keeps the process, the position reached and the listeners.
package com.intellij.xdebugger.impl

import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.mixedmode.XMixedModeCombinedDebugProcess
import java.util.concurrent.CopyOnWriteArrayList

open class XDebugSessionImpl(override val project: Project, val sessionName: String) : XDebugSession {
  private val listeners = CopyOnWriteArrayList<XDebugSessionListener>()
  private var process: XDebugProcess? = null

  override val debugProcess: XDebugProcess get() = process ?: error("session $sessionName has no debug process yet")
  override var suspendContext: XSuspendContext? = null
    protected set
  override var currentStackFrame: XStackFrame? = null
  override val currentPosition: XSourcePosition? get() = currentStackFrame?.sourcePosition
  override val ui: RunnerLayoutUi = RunnerLayoutUi()
  override val isMixedMode: Boolean get() = process is XMixedModeCombinedDebugProcess
  var isReadOnly: Boolean = false
    private set
  var isStopped: Boolean = false
    private set

  /** A session stopped before it got its process stops the process at once. */
  fun init(process: XDebugProcess) {
    this.process = process
    process.sessionInitialized()
    if (isStopped) process.stop()
  }

  fun setReadOnly(readOnly: Boolean) { isReadOnly = readOnly }

  private var breakpointsMuted = false
  override fun areBreakpointsMuted(): Boolean = breakpointsMuted
  override fun setBreakpointMuted(muted: Boolean) { breakpointsMuted = muted }

  /** The session's tab (made with the session in the stand-in). */
  val sessionTab: com.intellij.xdebugger.impl.ui.XDebugSessionTab3 = com.intellij.xdebugger.impl.ui.XDebugSessionTab3()

  override val runContentDescriptor: com.intellij.execution.ui.RunContentDescriptor by lazy {
    com.intellij.execution.ui.RunContentDescriptor(null, process?.processHandler, javax.swing.JPanel(), sessionName)
  }
  override fun setPauseActionSupported(isSupported: Boolean) {}

  override fun addSessionListener(listener: XDebugSessionListener) { listeners += listener }
  override fun removeSessionListener(listener: XDebugSessionListener) { listeners -= listener }

  /** The stack the user looks at: the suspend context's active one until the user picks a frame of another. */
  var currentExecutionStack: com.intellij.xdebugger.frame.XExecutionStack? = null
    private set

  /** The user picks [frame] of [stack] in the frames view. */
  fun setCurrentStackFrame(stack: com.intellij.xdebugger.frame.XExecutionStack, frame: XStackFrame) {
    currentExecutionStack = stack
    currentStackFrame = frame
    listeners.forEach { it.stackFrameChanged() }
  }

  /** The process reports a stop: the context and its top frame become current (in a mixed session, as the combined process makes it). */
  fun positionReached(context: XSuspendContext) {
    val combined = process as? XMixedModeCombinedDebugProcess
    @Suppress("NAME_SHADOWING") val context = if (combined == null) context else combined.positionReached(context) ?: return
    suspendContext = context
    currentExecutionStack = context.activeExecutionStack
    currentStackFrame = context.activeExecutionStack?.topFrame
    listeners.forEach { it.sessionPaused() }
  }

  fun resume() {
    listeners.forEach { it.beforeSessionResume() }
    process?.resume(suspendContext)
    sessionResumed()
  }

  /** The user steps into. */
  fun stepInto() {
    listeners.forEach { it.beforeSessionResume() }
    process?.startStepInto(suspendContext)
  }

  override fun sessionResumed() {
    suspendContext = null
    currentExecutionStack = null
    currentStackFrame = null
    listeners.forEach { it.sessionResumed() }
  }

  fun settingsChanged() = listeners.forEach { it.settingsChanged() }

  /** The errors reported to the user, also printed. */
  val reportedErrors: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

  override fun reportError(message: String) {
    reportedErrors += message
    println("[$sessionName] $message")
  }

  override fun stop() {
    if (isStopped) return
    isStopped = true
    process?.stop()
    listeners.forEach { it.sessionStopped() }
  }
}
