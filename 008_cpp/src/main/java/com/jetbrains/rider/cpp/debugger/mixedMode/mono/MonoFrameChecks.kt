package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.jetbrains.cidr.execution.debugger.backend.LLFrame

/**
 * Code that Mono compiles at run time lies in no loaded module, so only a frame without a module
 * can be Mono-jitted; frames in a module are native.
 */
fun LLFrame.isMayBeMonoJittedFrame(): Boolean = module == null

/**
 * LLDB can run an expression on a thread stopped in generated code. A thread stopped in a native
 * module may hold runtime locks or wait in the kernel, so expressions are not run there.
 */
fun LLFrame.lowLevelDebuggerCanEvaluate(): Boolean = isMayBeMonoJittedFrame()

@JvmName("isMayBeMonoJittedFrameOf")
fun isMayBeMonoJittedFrame(frame: LLFrame): Boolean = frame.isMayBeMonoJittedFrame()

@JvmName("lowLevelDebuggerCanEvaluateOn")
fun lowLevelDebuggerCanEvaluate(frame: LLFrame): Boolean = frame.lowLevelDebuggerCanEvaluate()
