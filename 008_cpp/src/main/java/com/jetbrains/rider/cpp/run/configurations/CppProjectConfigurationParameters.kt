package com.jetbrains.rider.cpp.run.configurations

import com.intellij.openapi.project.Project
import com.jetbrains.rider.cpp.run.configurations.launch.CppProjectLaunchParameters
import com.jetbrains.rider.cpp.run.configurations.launch.CppProjectLaunchProfile
import com.jetbrains.rider.cpp.run.configurations.rdjson.TerminalInteractionBehavior
import com.jetbrains.rider.model.RunnableProject

class CppProjectConfigurationParameters(
    var projectFilePath: String,
    val parametersMap: CppProjectParametersMap = CppProjectParametersMap(),
    var defaultTerminalInteractionBehavior: TerminalInteractionBehavior = TerminalInteractionBehavior.AutoDetect
)

class CppConfigurationAndPlatformParameters(
    var currentLaunchProfile: String,
    val allLaunchParameters: MutableMap<String, CppProjectLaunchParameters>
)

class CppProjectParametersMap {
    private val map = LinkedHashMap<Pair<String?, String?>, CppConfigurationAndPlatformParameters>()

    /**
     * The parameters kept for this configuration and platform. The first request makes them: every
     * applicable profile gets its default parameters, set up from the project's first output, and
     * the default profile becomes the current one.
     */
    fun getOrAddParametersForConfigurationAndPlatform(
        project: Project,
        runnableProject: RunnableProject,
        configuration: String?,
        platform: String?,
        defaultTerminalInteractionBehavior: TerminalInteractionBehavior
    ): CppConfigurationAndPlatformParameters = synchronized(map) {
        map.getOrPut(configuration to platform) {
            val platformInfo = getCppPlatformInfo(platform, runnableProject.kind)
            val allParameters = LinkedHashMap<String, CppProjectLaunchParameters>()
            for (profile in CppProjectLaunchProfile.EP_NAME.extensionList) {
                if (!profile.isApplicable(configuration, platformInfo, runnableProject.kind)) continue
                val parameters = profile.createDefaultParameters()
                parameters.setupFromProject(project, runnableProject, defaultTerminalInteractionBehavior, runnableProject.projectOutputs.firstOrNull())
                allParameters[profile.id] = parameters
            }
            CppConfigurationAndPlatformParameters(
                CppProjectLaunchParameters.getDefaultId(configuration, platform, runnableProject.kind), allParameters)
        }
    }
}
