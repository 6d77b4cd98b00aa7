/*
 * Defines the contract for launch parameters of a C++ project run configuration. The contract
 * covers XML persistence, copying, setup from a runnable project and creating the run profile
 * state. The companion picks a default launch profile id from the registered
 * CppProjectLaunchProfile extensions.
 */
package com.jetbrains.rider.cpp.run.configurations.launch

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.cpp.run.configurations.getCppPlatformInfo
import com.jetbrains.rider.cpp.run.configurations.rdjson.TerminalInteractionBehavior
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.RunnableProjectKind
import org.jdom.Element

interface CppProjectLaunchParameters {
    val profile: CppProjectLaunchProfile

    fun readExternal(element: Element)

    fun writeExternal(element: Element)

    fun copy(): CppProjectLaunchParameters

    suspend fun createRunProfileState(
        project: Project,
        projectFilePath: String,
        executorId: String,
        environment: ExecutionEnvironment,
        lifetime: Lifetime
    ): RunProfileState?

    fun setupFromProject(
        project: Project,
        runnableProject: RunnableProject,
        defaultTerminalInteractionBehavior: TerminalInteractionBehavior,
        projectOutput: ProjectOutput?
    )

    companion object {
        // Only profiles applicable to the configuration, platform info and project kind are
        // considered, in descending priority. The first one that reports itself as default for the
        // configuration and platform wins. Profiles with equal priority keep their extension list
        // order, because the sort is stable.
        fun getDefaultId(configuration: String?, platform: String?, projectKind: RunnableProjectKind): String {
            val platformInfo = getCppPlatformInfo(platform, projectKind)
            val defaultProfiles = CppProjectLaunchProfile.EP_NAME.extensionList.filter {
                it.isApplicable(configuration, platformInfo, projectKind)
            }.sortedByDescending { it.priority }

            for (profile in defaultProfiles) {
                if (profile.isDefaultForConfigurationAndPlatform(configuration, platformInfo)) {
                    return profile.id
                }
            }

            // Returned when no applicable profile claims to be the default, including when no
            // extension applies at all.
            return "Local"
        }
    }
}
