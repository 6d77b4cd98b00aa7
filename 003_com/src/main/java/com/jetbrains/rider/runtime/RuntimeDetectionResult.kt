package com.jetbrains.rider.runtime

import com.intellij.execution.CantRunException

/** Which runtime was found for a run, or why none was. */
class RuntimeDetectionResult(val runtime: DotNetRuntime?, val problem: String?) {
  /** The runtime; when none was found, the reason as an error that stops the run. */
  val runtimeOrThrow: DotNetRuntime
    get() = runtime ?: throw CantRunException(problem ?: "No suitable .NET runtime was found")

  companion object {
    fun found(runtime: DotNetRuntime): RuntimeDetectionResult = RuntimeDetectionResult(runtime, null)
    fun notFound(problem: String): RuntimeDetectionResult = RuntimeDetectionResult(null, problem)

    /** The error of a run that needs .NET (Core) when no dotnet CLI is found. */
    fun cantRunNetCore(): CantRunException =
      CantRunException(".NET runtime is not found. Install the .NET SDK or set the path to dotnet in the settings.")
  }
}
