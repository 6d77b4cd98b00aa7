// Stand-in for the platform's debug session interface, its listener and source positions.
package com.intellij.xdebugger

import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext

interface XDebugSession {
  val project: Project
  val debugProcess: XDebugProcess
  val currentStackFrame: XStackFrame?
  val suspendContext: XSuspendContext?
  val currentPosition: XSourcePosition?
  val ui: RunnerLayoutUi
  /** True when the session runs a low-level and a high-level debug process together. */
  val isMixedMode: Boolean
  fun addSessionListener(listener: XDebugSessionListener)
  fun removeSessionListener(listener: XDebugSessionListener)
  fun sessionResumed()
  fun setPauseActionSupported(isSupported: Boolean)
  /** The run tab of the session. */
  val runContentDescriptor: com.intellij.execution.ui.RunContentDescriptor
  /** Tells the user that the session failed, and why. */
  fun reportError(message: String)
  fun stop()
  fun areBreakpointsMuted(): Boolean
  fun setBreakpointMuted(muted: Boolean)

  companion object {
    @JvmField val DATA_KEY: com.intellij.openapi.actionSystem.DataKey<XDebugSession> =
      com.intellij.openapi.actionSystem.DataKey.create("XDebugSessionTab.XDebugSession")
  }
}

interface XDebugSessionListener {
  fun sessionPaused() {}
  fun beforeSessionResume() {}
  fun sessionResumed() {}
  fun sessionStopped() {}
  fun stackFrameChanged() {}
  fun settingsChanged() {}
}

interface XSourcePosition {
  val file: VirtualFile
  val line: Int
}
