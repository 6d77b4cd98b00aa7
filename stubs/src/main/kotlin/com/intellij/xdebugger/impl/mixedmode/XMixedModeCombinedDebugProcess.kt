// Stand-in for the platform's mixed-mode session parts: the combined process, its suspend context and execution stack.
package com.intellij.xdebugger.impl.mixedmode

import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.mixedMode.XMixedModeHighLevelDebugProcessExtension
import com.intellij.xdebugger.mixedMode.XMixedModeProcessesConfiguration
import com.intellij.xdebugger.mixedMode.XMixedModeSuspendContextBase
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class XMixedModeCombinedDebugProcess(
  val low: XDebugProcess,
  val high: XDebugProcess,
  session: XDebugSessionImpl,
  val config: XMixedModeProcessesConfiguration,
) : XDebugProcess(session) {
  /** Set once the high-level (managed) process has attached to the runtime and can serve requests (its debugger worker tells). */
  @Volatile var isHighLevelProcessReady: Boolean = false

  override fun sessionInitialized() {
    low.sessionInitialized()
    high.sessionInitialized()
  }

  override fun startPausing() = low.startPausing()

  override fun resume(context: XSuspendContext?) {
    low.resume((context as? XMixedModeSuspendContextBase)?.lowLevelDebugSuspendContext ?: context)
    high.resume((context as? XMixedModeSuspendContextBase)?.highLevelDebugSuspendContext)
  }

  override fun stop() {
    high.stop()
    low.stop()
  }
}

class XMixedModeSuspendContext(
  val session: XDebugSession,
  lowLevelDebugSuspendContext: XSuspendContext,
  highLevelDebugSuspendContext: XSuspendContext,
  val activeStack: XMixedModeExecutionStack?,
) : XMixedModeSuspendContextBase(lowLevelDebugSuspendContext, highLevelDebugSuspendContext) {
  override val activeExecutionStack: XExecutionStack? get() = activeStack
}

class XMixedModeExecutionStack(
  val session: XDebugSession,
  val lowLevelExecutionStack: XExecutionStack,
  val highLevelExecutionStack: XExecutionStack?,
  val coroutineScope: CoroutineScope,
) : XExecutionStack(lowLevelExecutionStack.displayName) {
  /** Each low-level frame mapped to the frame shown for it; completed once the mixed stack is built. */
  val computedFramesMap: CompletableDeferred<Map<XStackFrame, XStackFrame>> = CompletableDeferred()

  override val topFrame: XStackFrame? get() = lowLevelExecutionStack.topFrame

  /** The managed thread of this stack is stopped when the managed side reports a top frame for it. */
  suspend fun isCurrentManagedThreadStoppedInSuspend(): Boolean = highLevelExecutionStack?.topFrame != null
}

/** The session's combined process; none before the session has its process. */
private val XDebugSession.combined: XMixedModeCombinedDebugProcess? get() = runCatching { debugProcess }.getOrNull() as? XMixedModeCombinedDebugProcess

fun getLowLevelProcessOrThrow(session: XDebugSession): XDebugProcess =
  session.combined?.low ?: throw IllegalStateException("session is not a mixed-mode session")

fun getHighLevelMixedModeExtension(session: XDebugSession): XMixedModeHighLevelDebugProcessExtension =
  session.combined?.high?.mixedModeDebugProcessExtension as? XMixedModeHighLevelDebugProcessExtension
  ?: throw IllegalStateException("session has no high-level mixed-mode process")

fun isMixedModeHighProcessReady(session: XDebugSession): Boolean = session.combined?.isHighLevelProcessReady == true

fun getMixedModeExecutionStack(session: XDebugSession): XMixedModeExecutionStack? =
  (session.suspendContext as? XMixedModeSuspendContext)?.activeStack

fun XSuspendContext.mixedActiveStack(): XMixedModeExecutionStack =
  (this as XMixedModeSuspendContext).activeStack ?: throw IllegalStateException("mixed suspend context has no active stack")

/** The session resumed after a mixed-mode step or resume. */
fun mixedModeSessionResumed(session: XDebugSession, isLowLevelResumed: Boolean) {
  session.sessionResumed()
}
