/*
 * Converts a UwpExecutable into a DotNetExecutable, copying its path, framework, working directory
 * and parameters. The remaining arguments are fixed. The runtime type is chosen by
 * shouldRunAsDotnet.
 */
package com.jetbrains.rider.run.uwp

import com.jetbrains.rider.runtime.DotNetExecutable
import com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntimeType
import com.jetbrains.rider.runtime.msNet.MsNetRuntimeType

fun UwpExecutable.toDotNetExecutable() : DotNetExecutable {
  return DotNetExecutable(
    exePath,
    tfm,
    workingDirectory,
    programParameters,
    false,
    false,
    mapOf(),
    true,
    { _, _, _ -> },
    null,
    "",
    true,
    if (shouldRunAsDotnet) DotNetCoreRuntimeType else MsNetRuntimeType
  )
}
