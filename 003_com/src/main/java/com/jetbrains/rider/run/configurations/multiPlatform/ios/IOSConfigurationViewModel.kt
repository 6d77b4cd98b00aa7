package com.jetbrains.rider.run.configurations.multiPlatform.ios

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RunnableProjectsModel
import com.jetbrains.rider.run.configurations.RunnableProjectKinds
import com.jetbrains.rider.run.configurations.controls.ControlBase
import com.jetbrains.rider.run.configurations.controls.EnumSelector
import com.jetbrains.rider.run.configurations.controls.EnvironmentVariablesEditor
import com.jetbrains.rider.run.configurations.controls.ProjectSelector
import com.jetbrains.rider.run.configurations.controls.RunConfigurationViewModelBase
import com.jetbrains.rider.run.configurations.controls.TextEditor

/** The form of an iOS configuration; the project list follows the solution's iOS and MAUI projects while [lifetime] lasts. */
class IOSConfigurationViewModel(
    val projectSelector: ProjectSelector,
    val environmentVariablesEditor: EnvironmentVariablesEditor,
    val extraMlaunchParametersEditor: TextEditor,
    projectsModel: RunnableProjectsModel?,
    val platformSelector: EnumSelector<ApplePlatformType>,
    lifetime: Lifetime,
) : RunConfigurationViewModelBase() {
    private val iosKinds = setOf(RunnableProjectKinds.XamarinIOS, RunnableProjectKinds.XamarinWatchOS, RunnableProjectKinds.MAUI)
    private var projectFilePath = ""

    override val controls: List<ControlBase>
        get() = listOf(projectSelector, platformSelector, environmentVariablesEditor, extraMlaunchParametersEditor)

    init {
        projectsModel?.projects?.advise(lifetime) { projects ->
            projectSelector.projectList.clear()
            projectSelector.projectList.addAll(projects.filter { it.kind in iosKinds })
            selectProject()
        }
    }

    private fun selectProject() {
        projectSelector.projectList.firstOrNull { it.projectFilePath == projectFilePath }?.let { projectSelector.project.set(it) }
    }

    fun reset(projectFilePath: String, envs: Map<String, String>, isPassParentEnvs: Boolean, extraMlaunchParameters: String,
              applePlatformType: ApplePlatformType) {
        this.projectFilePath = projectFilePath
        selectProject()
        environmentVariablesEditor.envs.set(envs)
        environmentVariablesEditor.isPassParentEnvs.set(isPassParentEnvs)
        extraMlaunchParametersEditor.text.set(extraMlaunchParameters)
        platformSelector.rawValue.set(applePlatformType)
    }
}
