package com.jetbrains.rider.profiler

/** A run configuration a native profiler can profile; [isNative] tells whether its program is native code. */
interface ISupportsNativeProfiling {
  val isNative: Boolean
}
