package com.jetbrains.rider.cpp.debugger.mixedMode.mono

data class MonoRuntimeFrameDescription(
  val methodName: String,
  val isNative: Boolean,
  val isTrampoline: Boolean,
  val isTransitionWrapper: Boolean,
  val isRuntimeInvokeWrapper: Boolean
)
