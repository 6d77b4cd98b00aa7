package com.jetbrains.rider.runtime.mono

import com.jetbrains.rider.runtime.DotNetRuntimeType

/** Mono: executables run by the mono program. */
object MonoRuntimeType : DotNetRuntimeType("Mono", "Mono")
