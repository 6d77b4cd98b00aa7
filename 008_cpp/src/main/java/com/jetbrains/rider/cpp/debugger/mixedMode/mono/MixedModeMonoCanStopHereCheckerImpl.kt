/*
 * Decides whether a mixed-mode Mono session may stop on the current native suspend context. Frames
 * that cannot be Mono-jitted are accepted at once. For the rest, a driver command runs with the
 * process suspended and allows the stop only when the top frame is not jitted.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.mixedmode.getLowLevelProcessOrThrow
import com.jetbrains.cidr.execution.debugger.CidrSuspendContext
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedModeLLDBDriverCommand
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.isMonoJittedFrame
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.withSuspendedProcess
import com.jetbrains.rider.debugger.mixed.mode.MixedModeMonoCanStopHereChecker

class MixedModeMonoCanStopHereCheckerImpl : MixedModeMonoCanStopHereChecker {
  override suspend fun canStopHere(suspendContext: XSuspendContext, session: XDebugSession): Boolean {
    val context = suspendContext as CidrSuspendContext
    val stack = context.currentExecutionStack
    val thread: LLThread = stack.thread
    // Throws IllegalArgumentException when the stack has no top frame.
    val topFrame = requireNotNull(stack.topFrame)
    val frame = topFrame.frame

    if (!frame.isMayBeMonoJittedFrame()) {
      return true
    }

    val cppDebugProcess = session.getLowLevelProcessOrThrow() as MixedModeMonoNativeDebugProcess

    val command = MonoMixedModeLLDBDriverCommand {
      it.withSuspendedProcess {
        !it.isMonoJittedFrame(topFrame.frame, thread)
      }
    }

    // Suspends until the posted command yields its Boolean, which is returned as the answer.
    return cppDebugProcess.postMixedModeCommand(command)
  }
}
