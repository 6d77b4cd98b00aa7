package com.jetbrains.rider.cpp.debugger.mixedMode.mono

/**
 * What the Mono runtime says about the code at a native frame's address: a managed method, a
 * runtime wrapper, a trampoline, or native code.
 */
data class MonoRuntimeFrameDescription(
  val methodName: String,
  val isNative: Boolean,
  val isTrampoline: Boolean,
  val isTransitionWrapper: Boolean,
  val isRuntimeInvokeWrapper: Boolean
)
