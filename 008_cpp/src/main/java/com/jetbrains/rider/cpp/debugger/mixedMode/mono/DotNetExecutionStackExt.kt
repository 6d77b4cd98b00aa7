package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.jetbrains.rider.debugger.DotNetExecutionStack

val DotNetExecutionStack.nativeThreadId: Long
  get() = threadProxy.threadId
