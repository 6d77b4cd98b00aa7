package com.jetbrains.rider.runtime

import com.intellij.execution.CantRunException

class RuntimeDetectionResult(val runtime: DotNetRuntime?, val problem: String?) {
  val runtimeOrThrow: DotNetRuntime
    get() = runtime ?: throw CantRunException(problem ?: "No suitable .NET runtime was found")

  companion object {
    fun found(runtime: DotNetRuntime): RuntimeDetectionResult = RuntimeDetectionResult(runtime, null)
    fun notFound(problem: String): RuntimeDetectionResult = RuntimeDetectionResult(null, problem)

    fun cantRunNetCore(): CantRunException =
      CantRunException(".NET runtime is not found. Install the .NET SDK or set the path to dotnet in the settings.")
  }
}
