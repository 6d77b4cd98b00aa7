package com.jetbrains.rider.run.configurations

import com.intellij.execution.RunManager
import com.jetbrains.rider.model.RunnableProject

object RunConfigurationHelper {
    fun hasConfigurationForProject(runManager: RunManager, project: RunnableProject): Boolean =
        runManager.allConfigurationsList.any { (it as? IProjectBasedRunConfiguration)?.projectFilePath == project.projectFilePath }

    fun hasConfigurationForNameAndTypeId(runManager: RunManager, name: String, typeId: String): Boolean =
        runManager.allSettings.any { it.name == name && it.type.id == typeId }

    fun copyEnvs(envs: Map<String, String>): MutableMap<String, String> = LinkedHashMap(envs)
}
