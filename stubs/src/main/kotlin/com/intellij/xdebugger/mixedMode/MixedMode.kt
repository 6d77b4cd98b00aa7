// Stand-in for the platform's mixed-mode debugging contracts: the low-level (native) and high-level (managed) sides of one session.
package com.intellij.xdebugger.mixedMode

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext

interface XMixedModeDebugProcessExtension {
  fun getStoppedThreadId(context: XSuspendContext): Long
  fun belongsToMe(frame: XStackFrame): Boolean
  fun belongsToMe(file: VirtualFile): Boolean
}

interface XMixedModeHighLevelDebugProcessExtension : XMixedModeDebugProcessExtension {
  fun pauseMixedModeSession()
  suspend fun isStepWillBringIntoLowLevelCode(suspendContext: XSuspendContext): Boolean
  suspend fun canStopHere(lowSuspendContext: XSuspendContext): Boolean
  suspend fun refreshSuspendContextOnLowLevelStepFinish(suspendContext: XSuspendContext): XSuspendContext?
  fun stoppedInHighLevelSuspendContext(suspendContext: XSuspendContext): Boolean
  suspend fun abortHighLevelStepping()
}

interface XMixedModeLowLevelDebugProcessExtension : XMixedModeDebugProcessExtension {
  val mixedStackBuilder: MixedModeStackBuilder
  fun pauseMixedModeSession(stopEventThreadId: Long)
  suspend fun startMixedStepInto(steppingThreadId: Long, suspendContext: XSuspendContext): Int
  suspend fun finishMixedStepInto()
  suspend fun continueAllThreads(exceptThreads: Set<Long>, silent: Boolean)
  suspend fun handleBreakpointDuringStep()
  fun lowToHighTransitionDuringLastStepHappened(): Boolean
  suspend fun beforeStep(mixedSuspendContext: XMixedModeSuspendContextBase)
  fun belongsToMe(context: XSuspendContext): Boolean
}

/** Builds the frames of one mixed stack from the frames of its low-level and high-level stacks. */
interface MixedModeStackBuilder {
  suspend fun buildMixedStack(lowLevelStack: XExecutionStack, lowLevelFrames: List<XStackFrame>, highLevelFrames: List<XStackFrame>): List<XStackFrame>
}

abstract class XMixedModeSuspendContextBase(
  val lowLevelDebugSuspendContext: XSuspendContext,
  val highLevelDebugSuspendContext: XSuspendContext,
) : XSuspendContext()

class XMixedModeProcessesConfiguration(useLowDebugProcessConsole: Boolean, lowDebugProcessSupportsStepInto: Boolean)
