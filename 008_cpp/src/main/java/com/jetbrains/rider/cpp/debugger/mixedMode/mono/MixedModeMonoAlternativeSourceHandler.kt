package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.mixedmode.getHighLevelMixedModeExtension
import com.intellij.xdebugger.impl.mixedmode.getMixedModeExecutionStack
import com.jetbrains.cidr.execution.debugger.CidrAlternativeSourceHandler
import com.jetbrains.cidr.execution.debugger.CidrStackFrame
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * In mixed-mode debugger, we do not show stack frame source code for a sub session for a high-level frames.
 */
class MixedModeMonoAlternativeSourceHandler(val session: XDebugSession, coroutineScope: CoroutineScope) :
  CidrAlternativeSourceHandler(session, coroutineScope) {
  override fun isAlternativeSourceKindPreferred(suspendContext: XSuspendContext): Boolean {
    // Don't show stack frame source code for high-level frames in mixed-mode session
    val currentStackFrame = session.currentStackFrame
    // Any current frame that is not a CidrStackFrame returns false here, before the suspend
    // context or the base rule is checked.
    if (currentStackFrame !is CidrStackFrame) {
      return false
    }
    val highLevelMixedModeExtension = session.getHighLevelMixedModeExtension()
    // A native frame can still lose the alternative source when the stop is in a high-level
    // suspend context. The base rule applies only otherwise.
    return !highLevelMixedModeExtension.stoppedInHighLevelSuspendContext(suspendContext)
           && super.isAlternativeSourceKindPreferred(suspendContext)
  }

  /**
   * The frame current at call time decides the result. For a non-native frame, the returned flow
   * is a new one fixed at false.
   */
  override fun getAlternativeSourceKindState(): StateFlow<Boolean> = when (session.currentStackFrame) {
    // Don't show stack frame source code for high-level frames in mixed-mode session
    !is CidrStackFrame -> MutableStateFlow(false)
    else -> super.getAlternativeSourceKindState()
  }

  /**
   * A non-native frame is mapped back to the native frame it was computed from. Only a completed
   * frame map is searched, so a pending map or no match falls back to the frame itself.
   */
  override fun getAlternativePosition(frame: XStackFrame): XSourcePosition? {
    if (frame is CidrStackFrame) {
      return super.getAlternativePosition(frame)
    }
    // Look up the native frame that the given frame was computed from
    val proxyFrame = getMixedModeExecutionStack(session)?.computedFramesMap
                       ?.let { if (it.isCompleted) it.getCompleted() else null }
                       ?.entries
                       ?.find { (_, value) -> value == frame }
                       ?.key

    if (proxyFrame != null) {
      return super.getAlternativePosition(proxyFrame)
    }
    return super.getAlternativePosition(frame)
  }
}
