// Stand-in for the platform's mixed-mode session parts: the combined process (which hands pauses and steps to the sides' extensions and joins their stops), its suspend context and execution stack.
package com.intellij.xdebugger.impl.mixedmode

import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.mixedMode.XMixedModeHighLevelDebugProcessExtension
import com.intellij.xdebugger.mixedMode.XMixedModeLowLevelDebugProcessExtension
import com.intellij.xdebugger.mixedMode.XMixedModeProcessesConfiguration
import com.intellij.xdebugger.mixedMode.XMixedModeSuspendContextBase
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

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

  private val highExtension get() = high.mixedModeDebugProcessExtension as? XMixedModeHighLevelDebugProcessExtension
  private val lowExtension get() = low.mixedModeDebugProcessExtension as? XMixedModeLowLevelDebugProcessExtension
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  /** The managed side's stop, while the native side is asked to stop on its thread. */
  @Volatile private var highStop: XSuspendContext? = null
  @Volatile private var steppingInto = false

  /** Once the managed side is ready, a pause goes to it first; its stop then has the native side stop on the same thread. */
  override fun startPausing() {
    val high = highExtension
    if (isHighLevelProcessReady && high != null) high.pauseMixedModeSession() else low.startPausing()
  }

  /**
   * What the session shows for a side's stop: a managed stop waits for the native side's, asked for on the managed stop's thread, and the
   * two are shown as one mixed stop; a native stop alone ends a step into native code.
   */
  fun positionReached(context: XSuspendContext): XSuspendContext? {
    val lowSide = lowExtension ?: return context
    val highSide = highExtension ?: return context
    if (context is XMixedModeSuspendContextBase) return context
    if (!lowSide.belongsToMe(context)) {
      highStop = context
      lowSide.pauseMixedModeSession(highSide.getStoppedThreadId(context))
      return null
    }
    if (steppingInto) {
      steppingInto = false
      scope.launch { lowSide.finishMixedStepInto() }
    }
    val managed = highStop ?: return context
    highStop = null
    return XMixedModeSuspendContext(session, context, managed, XMixedModeExecutionStack(session, context.activeExecutionStack!!, managed.activeExecutionStack, scope))
  }

  override fun resume(context: XSuspendContext?) {
    low.resume((context as? XMixedModeSuspendContextBase)?.lowLevelDebugSuspendContext ?: context)
    high.resume((context as? XMixedModeSuspendContextBase)?.highLevelDebugSuspendContext)
  }

  /** A step into from a managed frame whose next call is native code (the managed side tells) stops at that code's start on the native side. */
  override fun startStepInto(context: XSuspendContext?) {
    val mixed = context as? XMixedModeSuspendContext
    val lowSide = lowExtension
    val highSide = highExtension
    if (mixed == null || lowSide == null || highSide == null) return low.startStepInto(context)
    scope.launch {
      val managed = mixed.highLevelDebugSuspendContext
      if (!highSide.isStepWillBringIntoLowLevelCode(managed)) return@launch high.startStepInto(managed)
      lowSide.beforeStep(mixed)
      lowSide.startMixedStepInto(highSide.getStoppedThreadId(managed), managed)
      steppingInto = true
      lowSide.continueAllThreads(emptySet(), false)
    }
  }

  override fun stop() {
    high.stop()
    low.stop()
    scope.cancel()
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
