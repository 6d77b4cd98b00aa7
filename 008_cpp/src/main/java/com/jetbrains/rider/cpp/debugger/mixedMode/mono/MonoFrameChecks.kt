package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.jetbrains.cidr.execution.debugger.backend.LLFrame

fun LLFrame.isMayBeMonoJittedFrame(): Boolean = module == null

fun LLFrame.lowLevelDebuggerCanEvaluate(): Boolean = isMayBeMonoJittedFrame()

@JvmName("isMayBeMonoJittedFrameOf")
fun isMayBeMonoJittedFrame(frame: LLFrame): Boolean = frame.isMayBeMonoJittedFrame()

@JvmName("lowLevelDebuggerCanEvaluateOn")
fun lowLevelDebuggerCanEvaluate(frame: LLFrame): Boolean = frame.lowLevelDebuggerCanEvaluate()
