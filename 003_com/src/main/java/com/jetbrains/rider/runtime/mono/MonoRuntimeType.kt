package com.jetbrains.rider.runtime.mono

import com.jetbrains.rider.runtime.DotNetRuntimeType

object MonoRuntimeType : DotNetRuntimeType("Mono", "Mono")
