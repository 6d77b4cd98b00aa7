package com.jetbrains.rider.runtime.dotNetCore

import com.jetbrains.rider.runtime.DotNetRuntimeType

/** .NET (Core): programs started by the dotnet host. */
object DotNetCoreRuntimeType : DotNetRuntimeType("CoreCLR", ".NET / .NET Core")
