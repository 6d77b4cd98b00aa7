package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.mixedmode.XMixedModeSuspendContext
import com.intellij.xdebugger.impl.mixedmode.getHighLevelMixedModeExtension
import com.jetbrains.cidr.execution.debugger.CidrSuspendContext
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedMonoLLDBDriver
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.isMonoJittedFrame

/**
 * A native step (out or over) can end in managed code that the native debugger cannot show. The
 * stepping thread is registered before the step; a stop of that thread in Mono-jitted code is then
 * handed to the managed debugger instead of being shown as a native stop.
 */
class MixedModeMonoTransitionedStepOutHandler(
  private val session: XDebugSession,
  private val process: MixedModeMonoNativeDebugProcess
) {
  @Volatile
  private var steppingThreadTid: Long? = null

  @Volatile
  private var transitionHappened = false

  fun registerActiveSteppingIfNeeded(context: XMixedModeSuspendContext) {
    transitionHappened = false
    if (getHighLevelMixedModeExtension(session).stoppedInHighLevelSuspendContext(context)) {
      steppingThreadTid = null
      return
    }
    val lowLevelContext = context.lowLevelDebugSuspendContext as? CidrSuspendContext ?: return
    steppingThreadTid = lowLevelContext.currentExecutionStack.thread.tid
  }

  fun unregisterActiveSteppingIfNeeded(stopPlace: DebuggerDriver.StopPlace) {
    if (stopPlace.thread.tid == steppingThreadTid) {
      steppingThreadTid = null
    }
  }

  fun tryHandle(driver: MonoMixedMonoLLDBDriver, stopPlace: DebuggerDriver.StopPlace): Boolean {
    val tid = steppingThreadTid ?: return false
    if (stopPlace.thread.tid != tid) return false
    if (!driver.isMonoJittedFrame(stopPlace.frame, stopPlace.thread)) return false

    steppingThreadTid = null
    transitionHappened = true
    driver.resumeManagedDebuggerServiceThreadsSilent()
    return true
  }

  fun mixedModeInterruptSuccessfullyFinished(): Boolean = transitionHappened
}
