package com.jetbrains.rider.utils

import com.intellij.openapi.util.io.toNioPathOrNull
import com.intellij.util.execution.ParametersListUtil
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.nameWithoutExtension

/**
 * Returns the first token as a path, except for a dotnet launcher, where the .exe or .dll assembly
 * is looked up instead; null when none is found.
 */
fun parseExecutablePathFromCommandLine(commandLine: String): Path? {
  val parameters = ParametersListUtil.parse(commandLine)
  val firstParameter = parameters.firstOrNull() ?: return null

  val executable = firstParameter.toNioPathOrNull() ?: return null
  // Matches both dotnet and dotnet.exe, since only the name without extension is compared.
  if (executable.nameWithoutExtension == "dotnet") {
    // `dotnet` command may have many different formats, so we try to determine
    // path to assembly in the formats handled below

    parameters.removeFirst()
    if (parameters.isEmpty()) {
      return null
    }
    if (parameters.first() == "exec") {
      //`dotnet exec [host_options] [muxer_options] [app_args]` format
      return parameters.firstOrNull { isDotNetAssemblyFile(it) }?.toNioPathOrNull()
    }
    else if (isDotNetAssemblyFile(parameters.first())) {
      //`dotnet [muxer_options] [assembly] [,,, app_args]` format
      return parameters.first().toNioPathOrNull()
    }
    else if (parameters.first().startsWith("--")) {
      //`dotnet [muxer_options] [,,, assembly] [app_args]` format
      return parameters.firstOrNull { isDotNetAssemblyFile(it) }?.toNioPathOrNull()
    }
    // Other dotnet forms, e.g. "dotnet build", give null rather than the dotnet path.
    return null
  }
  return executable
}

/**
 * Case-sensitive: "App.DLL" is not treated as an assembly.
 */
private fun isDotNetAssemblyFile(s: String): Boolean {
  val extension = s.toNioPathOrNull()?.extension
  return extension == "exe" || extension == "dll"
}
