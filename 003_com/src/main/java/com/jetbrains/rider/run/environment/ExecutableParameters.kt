package com.jetbrains.rider.run.environment

import com.jetbrains.rider.model.RdTargetFrameworkId
import java.io.File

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
    suspend fun resolveParameters(processor: ExecutableParameterProcessor, options: ProjectProcessOptions): ExecutableParameterProcessingResult =
        processor.processEnvironment(this, options)
}

data class StringProcessingParameters(
    val strings: Map<String, String?>,
    val useParentProcessEnvironment: Boolean,
    val environmentVariables: Map<String, String>,
    val tfm: RdTargetFrameworkId?
)

/** The project whose MSBuild properties the strings may refer to, and the folder a relative working directory is taken from. */
data class ProjectProcessOptions(val projectFile: File?, val defaultWorkingDirectory: File?)

data class ExecutableParameterProcessingResult(
    val executablePath: String?,
    val workingDirectoryPath: String?,
    val commandLineArgumentString: String,
    val environmentVariables: Map<String, String?>,
    val tfm: RdTargetFrameworkId?
)

