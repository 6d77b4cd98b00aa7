package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.impl.mixedmode.getLowLevelProcessOrThrow
import com.intellij.xdebugger.mixedMode.MixedModeStackBuilder
import com.jetbrains.cidr.execution.debugger.CidrStackFrame

/**
 * Builds a mixed stack from the native frames: each frame of jitted user code is replaced by the
 * next managed frame, trampolines and runtime wrappers are hidden, and native frames stay. Managed
 * frames left over are put below.
 */
class MixedModeMonoFramesMatcherImpl(private val session: XDebugSession) : MixedModeStackBuilder {
  override suspend fun buildMixedStack(
    lowLevelStack: XExecutionStack,
    lowLevelFrames: List<XStackFrame>,
    highLevelFrames: List<XStackFrame>
  ): List<XStackFrame> {
    val process = getLowLevelProcessOrThrow(session) as MixedModeMonoNativeDebugProcess
    val nativeFrames = lowLevelFrames.filterIsInstance<CidrStackFrame>()
    if (nativeFrames.isEmpty()) return highLevelFrames
    val descriptions = getNativeFramesDescriptionsWithLoadingIfNeeded(process, nativeFrames)

    val managedFrames = highLevelFrames.iterator()
    val result = ArrayList<XStackFrame>()
    for (frame in nativeFrames) {
      val description = descriptions[frame.frameIndex] ?: getNativeFrameDescription()
      when {
        !description.isJittedCode() -> result += frame
        description.isJittedUserCode() -> if (managedFrames.hasNext()) result += managedFrames.next()
      }
    }
    managedFrames.forEachRemaining { result += it }
    return result
  }
}
