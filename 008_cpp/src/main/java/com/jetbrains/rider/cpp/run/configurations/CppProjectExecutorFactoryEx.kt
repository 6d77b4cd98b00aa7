package com.jetbrains.rider.cpp.run.configurations

import com.jetbrains.rider.cpp.run.configurations.launch.LocalCppProjectLaunchParameters
import com.jetbrains.rider.run.configurations.ProjectPropertiesMacroUtils
import java.nio.file.Path

object CppProjectExecutorFactoryEx {
  /**
   * The expanded executable path; an empty one falls back to the project's TargetPath. A relative
   * path is resolved against the project file's folder.
   */
  fun calculateActualTargetPath(projectFilePath: String, exePath: String, evaluatedMacros: Map<String, String>): String {
    val expanded = ProjectPropertiesMacroUtils.processMacros(exePath, evaluatedMacros).trim()
      .ifEmpty { evaluatedMacros[LocalCppProjectLaunchParameters.TARGET_PATH].orEmpty() }
    return resolveAgainstProject(projectFilePath, expanded)
  }

  /**
   * The expanded working directory; an empty one is the project file's folder.
   */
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
