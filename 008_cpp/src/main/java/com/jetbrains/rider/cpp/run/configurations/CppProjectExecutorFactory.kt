/*
 * Builds the run profile state for a C++ project run configuration. It takes the project list from
 * the runnable projects model and picks the project whose file path matches the configuration's.
 * It then resolves the configuration and platform, and fetches the parameters for that pair. From
 * those it takes the launch parameters of the current launch profile and has them create the
 * state. The result is wrapped together with the configuration, platform and profile id. When the
 * project or the launch profile can't be found, it throws RuntimeConfigurationError instead of
 * returning null.
 */
package com.jetbrains.rider.cpp.run.configurations

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.nextNotNullValue
import com.jetbrains.rider.cpp.RiderCppBundle
import com.jetbrains.rider.cpp.run.RiderCppRunProfileState
import com.jetbrains.rider.projectView.SolutionConfigurationManager
import com.jetbrains.rider.run.configurations.AsyncExecutorFactory
import com.jetbrains.rider.run.configurations.getRunnableProjectsModelIfAvailable
import com.jetbrains.rider.run.configurations.project.configuration
import com.jetbrains.rider.run.configurations.project.platform

class CppProjectExecutorFactory(
    val project: Project,
    private val parameters: CppProjectConfigurationParameters,
) :
    AsyncExecutorFactory {
    override suspend fun create(executorId: String, environment: ExecutionEnvironment, lifetime: Lifetime): RunProfileState? {
        val runnableProjectsModel = getRunnableProjectsModelIfAvailable(project)
        // If the projects property has no value yet, this suspends until a non-null one arrives.
        // If the model is unavailable, the result stays null and control falls through to the "no
        // project found" error.
        val runnableProjects = runnableProjectsModel?.projects?.let { projectsProperty ->
            projectsProperty.valueOrNull ?: projectsProperty.nextNotNullValue()
        }
        // Only the first project with an equal file path is used, so any later duplicates are
        // ignored.
        runnableProjects?.firstOrNull { it.projectFilePath == parameters.projectFilePath }?.let { runnableProject ->
            // The project's own configuration and platform win over the solution's active ones
            val solutionCP =
                SolutionConfigurationManager.getInstance(project).activeConfigurationAndPlatform
            // For example, if the project has no configuration and the solution's active one is
            // "Debug", "Debug" is used. Either value may still end up null when both sources lack
            // it.
            val configuration = runnableProject.configuration ?: solutionCP?.configuration
            val platform = runnableProject.platform ?: solutionCP?.platform
            val configurationParameters = parameters.parametersMap.getOrAddParametersForConfigurationAndPlatform(
                project,
                runnableProject,
                configuration,
                platform,
                defaultTerminalInteractionBehavior = parameters.defaultTerminalInteractionBehavior
            )
            // The current profile id can name an entry that is missing from allLaunchParameters,
            // which is why a null check follows.
            val launchProfileId = configurationParameters.currentLaunchProfile
            val launchParameters = configurationParameters
                .allLaunchParameters[launchProfileId]
            if (launchParameters == null) {
                throw RuntimeConfigurationError(
                    RiderCppBundle.message(
                        "cpp.project.run.configuration.no.launch.profile.found",
                        launchProfileId
                    )
                )
            }

            val rps = launchParameters.createRunProfileState(
                project,
                parameters.projectFilePath,
                executorId,
                environment,
                lifetime,
            )
            // The configuration, platform and profile id travel with the state, so later consumers
            // can tell which variant was launched.
            return RiderCppRunProfileState(rps, configuration, platform, launchProfileId)
        }

        // Reached when the model is unavailable, the project list is null, or no project matches
        // the configured path.
        throw RuntimeConfigurationError(
            RiderCppBundle.message(
                "cpp.project.run.configuration.no.project.found",
                parameters.projectFilePath
            )
        )
    }

}
