package com.jetbrains.rider.runtime.msNet

import com.jetbrains.rider.runtime.DotNetRuntimeType

/** .NET Framework on Windows: executables run directly. */
object MsNetRuntimeType : DotNetRuntimeType("CLR", ".NET Framework")
