/*
 * Project-level service that reads variables from the IDE's environment map and finds executables
 * on PATH. findFileInSystemPath first searches the directories listed in that map's PATH. Only
 * when nothing is found there, and only on Windows, does it try the Windows-specific executable
 * lookup.
 */
package com.jetbrains.rider.utils

import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.EnvironmentUtil
import java.io.File

/**
 * Provides the environment map and lookups of files in the system path.
 */
@Service(Service.Level.PROJECT)
class RiderEnvironmentAccessor {

  companion object {

    const val PATH_VARIABLE: String = "PATH"

    fun getInstance(project: Project): RiderEnvironmentAccessor = project.service()
  }

  /**
   * Returns the environment map.
   */
  fun getEnvironment(): Map<String, String> = EnvironmentUtil.getEnvironmentMap()

  /**
   * Returns null when the name is absent from the environment map.
   */
  fun getEnvironmentVariable(name: String): String? = getEnvironment()[name]

  fun findFileInSystemPath(baseName: String): File? {
    // On systems other than Windows, a miss in PATH returns null.
    return PathEnvironmentVariableUtil.findInPath(baseName, getEnvironmentVariable(PATH_VARIABLE), null)
           ?: if (SystemInfo.isWindows) File(PathEnvironmentVariableUtil.findExecutableInWindowsPath(baseName)) else null
  }
}
