package com.jetbrains.rider.runtime.dotNetCore

import java.io.File

class DotNetCoreRuntime(val cliExePath: String) : com.jetbrains.rider.runtime.DotNetRuntime(DotNetCoreRuntimeType) {
  override fun toString(): String = "DotNetCoreRuntime($cliExePath)"

  companion object {
    val possibleDotNetCoreExecutables: Set<String> = setOf("dotnet", "dotnet.exe")

    fun isPossiblyDotNetCliPath(path: String): Boolean =
      File(path.trim('"')).name.lowercase() in possibleDotNetCoreExecutables
  }
}
