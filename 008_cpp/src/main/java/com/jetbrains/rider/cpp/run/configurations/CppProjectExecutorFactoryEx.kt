package com.jetbrains.rider.cpp.run.configurations

import com.jetbrains.rider.cpp.run.configurations.launch.LocalCppProjectLaunchParameters
import com.jetbrains.rider.run.configurations.ProjectPropertiesMacroUtils
import java.nio.file.Path

object CppProjectExecutorFactoryEx {
    fun calculateActualTargetPath(projectFilePath: String, exePath: String, evaluatedMacros: Map<String, String>): String {
        val expanded = ProjectPropertiesMacroUtils.processMacros(exePath, evaluatedMacros).trim()
            .ifEmpty { evaluatedMacros[LocalCppProjectLaunchParameters.TARGET_PATH].orEmpty() }
        return resolveAgainstProject(projectFilePath, expanded)
    }

    fun calculateActualWorkingDirectoryPath(projectFilePath: String, workingDirectory: String, evaluatedMacros: Map<String, String>): String {
        val expanded = ProjectPropertiesMacroUtils.processMacros(workingDirectory, evaluatedMacros).trim()
        return resolveAgainstProject(projectFilePath, expanded.ifEmpty { "." })
    }

    private fun resolveAgainstProject(projectFilePath: String, path: String): String {
        if (path.isEmpty() || Path.of(path).isAbsolute) return path
        val projectDir = Path.of(projectFilePath).parent ?: return path
        return projectDir.resolve(path).normalize().toString()
    }
}
