package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.jetbrains.cidr.execution.debugger.CidrExecutionStack
import com.jetbrains.cidr.execution.debugger.CidrStackFrame
import com.jetbrains.cidr.execution.debugger.CidrSuspensionCause
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.LLValue

class MixedModeMonoNativeExecutionStack(
  process: MixedModeMonoNativeDebugProcess,
  thread: LLThread,
  frame: LLFrame?,
  current: Boolean,
  cause: CidrSuspensionCause?,
  returnValue: LLValue?
) : CidrExecutionStack(process, thread, frame, current, cause, returnValue) {
  override fun createStackFrame(frame: LLFrame): CidrStackFrame =
    MixedModeMonoNativeStackFrame(process as MixedModeMonoNativeDebugProcess, thread, frame, returnValue)
}

class MixedModeMonoNativeStackFrame(
  process: MixedModeMonoNativeDebugProcess,
  thread: LLThread,
  frame: LLFrame,
  returnValue: LLValue?
) : CidrStackFrame(process, thread, frame, returnValue)
