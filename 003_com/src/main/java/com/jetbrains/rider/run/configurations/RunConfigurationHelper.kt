package com.jetbrains.rider.run.configurations

import com.intellij.execution.RunManager
import com.jetbrains.rider.model.RunnableProject

/**
 * Checks shared by the types that make default configurations.
 */
object RunConfigurationHelper {
  /** True when some configuration already starts this project. */
  fun hasConfigurationForProject(runManager: RunManager, project: RunnableProject): Boolean =
    runManager.allConfigurationsList.any { (it as? IProjectBasedRunConfiguration)?.projectFilePath == project.projectFilePath }

  /** True when a configuration of the type already has this name. */
  fun hasConfigurationForNameAndTypeId(runManager: RunManager, name: String, typeId: String): Boolean =
    runManager.allSettings.any { it.name == name && it.type.id == typeId }

  /** A copy the caller may change without touching the original map. */
  fun copyEnvs(envs: Map<String, String>): MutableMap<String, String> = LinkedHashMap(envs)
}
