package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.jetbrains.rider.debugger.DotNetExecutionStack

/**
 * The operating system's id of the managed thread, as the native debugger knows the thread.
 * (DotNetExecutionStack does not have this member yet.)
 */
val DotNetExecutionStack.nativeThreadId: Long
  get() = threadProxy.threadId
