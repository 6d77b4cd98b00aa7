package com.jetbrains.rider.runtime.msNet

import com.jetbrains.rider.runtime.DotNetRuntimeType

object MsNetRuntimeType : DotNetRuntimeType("CLR", ".NET Framework")
