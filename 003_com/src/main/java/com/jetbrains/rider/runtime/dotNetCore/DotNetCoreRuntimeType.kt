package com.jetbrains.rider.runtime.dotNetCore

import com.jetbrains.rider.runtime.DotNetRuntimeType

object DotNetCoreRuntimeType : DotNetRuntimeType("CoreCLR", ".NET / .NET Core")
