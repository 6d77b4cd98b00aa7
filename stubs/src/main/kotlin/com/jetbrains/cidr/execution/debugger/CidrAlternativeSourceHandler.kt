// Stand-in for the native debugger platform's choice between source and disassembly for the current frame.
package com.jetbrains.cidr.execution.debugger

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

open class CidrAlternativeSourceHandler(private val debugSession: XDebugSession, val coroutineScope: CoroutineScope) {
  private val state = MutableStateFlow(false)

  /** Disassembly is preferred where the current frame has no source. */
  open fun isAlternativeSourceKindPreferred(suspendContext: XSuspendContext): Boolean =
    debugSession.currentStackFrame?.sourcePosition == null

  open fun getAlternativeSourceKindState(): StateFlow<Boolean> = state

  /** The disassembly position of [frame]; this host has no disassembly view. */
  open fun getAlternativePosition(frame: XStackFrame): XSourcePosition? = null
}
