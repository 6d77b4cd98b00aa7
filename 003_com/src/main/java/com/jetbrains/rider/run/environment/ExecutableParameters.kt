package com.jetbrains.rider.run.environment

import com.jetbrains.rider.model.RdTargetFrameworkId
import java.io.File

/** How an executable shows itself: in a console, in windows of its own, or not known. */
enum class ExecutableType { Console, Windows, Unknown }

/** What a run configuration asks to start, before its variables are expanded. */
data class ExecutableRunParameters(
  val executablePath: String?,
  val workingDirectoryPath: String?,
  val commandLineArgumentString: String?,
  val environmentVariables: Map<String, String>,
  val useParentProcessEnvironment: Boolean,
  val tfm: RdTargetFrameworkId?
) {
  /** Expands this request's paths, arguments and variables with [processor]. */
  suspend fun resolveParameters(processor: ExecutableParameterProcessor, options: ProjectProcessOptions): ExecutableParameterProcessingResult =
    processor.processEnvironment(this, options)
}

/** Strings to expand, by key, with the environment they may refer to. */
data class StringProcessingParameters(
  val strings: Map<String, String?>,
  val useParentProcessEnvironment: Boolean,
  val environmentVariables: Map<String, String>,
  val tfm: RdTargetFrameworkId?
)

/** The project whose MSBuild properties the strings may refer to, and the folder a relative working directory is taken from. */
data class ProjectProcessOptions(val projectFile: File?, val defaultWorkingDirectory: File?)

/** What [ExecutableParameterProcessor] made of a request: paths and arguments expanded. */
data class ExecutableParameterProcessingResult(
  val executablePath: String?,
  val workingDirectoryPath: String?,
  val commandLineArgumentString: String,
  val environmentVariables: Map<String, String?>,
  val tfm: RdTargetFrameworkId?
)

