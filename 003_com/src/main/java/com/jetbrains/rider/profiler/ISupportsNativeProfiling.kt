package com.jetbrains.rider.profiler

interface ISupportsNativeProfiling {
  val isNative: Boolean
}
