package com.jetbrains.rider.runtime.dotNetCore

import java.io.File

/** A .NET (Core) installation, known by its dotnet CLI. */
class DotNetCoreRuntime(val cliExePath: String) : com.jetbrains.rider.runtime.DotNetRuntime(DotNetCoreRuntimeType) {
  override fun toString(): String = "DotNetCoreRuntime($cliExePath)"

  companion object {
    /** The names of the dotnet CLI (the host process of .NET applications). */
    val possibleDotNetCoreExecutables: Set<String> = setOf("dotnet", "dotnet.exe")

    /** True when [path] names the dotnet CLI (by its file name). */
    fun isPossiblyDotNetCliPath(path: String): Boolean =
      File(path.trim('"')).name.lowercase() in possibleDotNetCoreExecutables
  }
}
