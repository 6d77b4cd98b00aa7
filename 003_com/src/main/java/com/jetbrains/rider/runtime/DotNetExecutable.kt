package com.jetbrains.rider.runtime

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.run.environment.ExecutableType
import java.io.File

data class DotNetExecutable(
  val exePath: String,
  val projectTfm: RdTargetFrameworkId?,
  val workingDirectory: String,
  val programParameterString: String,
  /** Whether the arguments are passed as written, without re-quoting. */
  val programParametersAsIs: Boolean,
  val useExternalConsole: Boolean,
  val environmentVariables: Map<String, String>,
  val isPassParentEnvs: Boolean,
  val onProcessStarted: (ExecutionEnvironment, RunProfile, ProcessHandler) -> Unit,
  val runnableProject: RunnableProject?,
  /** Options for the runtime itself (placed before the program). */
  val runtimeArguments: String,
  val usePty: Boolean,
  /** The runtime the program runs on; null lets the run pick it. */
  val runtimeType: DotNetRuntimeType?,
  val executableType: ExecutableType = ExecutableType.Unknown,
) {
  val nameWithoutExtension: String get() = File(exePath).nameWithoutExtension
}
