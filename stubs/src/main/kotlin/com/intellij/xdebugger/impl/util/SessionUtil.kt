// Stand-in for the platform's debug session subscription helpers.
package com.intellij.xdebugger.impl.util

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener

/** Calls [action] each time the session's debugger settings change. */
fun XDebugSession.adviseOnSettingsChanged(action: () -> Unit) {
  addSessionListener(object : XDebugSessionListener {
    override fun settingsChanged() = action()
  })
}

/** Calls [action] with the active stack and frame each time the session's current frame changes. */
fun XDebugSession.adviseOnFrameChanged(action: (com.intellij.xdebugger.frame.XExecutionStack, com.intellij.xdebugger.frame.XStackFrame) -> Unit) {
  val session = this
  addSessionListener(object : XDebugSessionListener {
    override fun stackFrameChanged() {
      val stack = (session as? com.intellij.xdebugger.impl.XDebugSessionImpl)?.currentExecutionStack ?: session.suspendContext?.activeExecutionStack ?: return
      val frame = session.currentStackFrame ?: return
      action(stack, frame)
    }
  })
}
