/*
 * Builds the settings form for the Apple run configuration and moves values between the form and
 * the configuration's parameters. createEditor creates the project, environment variable, extra
 * mlaunch parameter and platform controls. It wraps them in the viewModel that both
 * resetEditorFrom and applyEditorTo read, so those two depend on it having run first. Reset pushes
 * the stored parameters into the view model. Apply writes the edited values back into the same
 * parameters object.
 */
package com.jetbrains.rider.run.configurations.multiPlatform.ios

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rider.multiPlatform.RiderMultiPlatformBundle
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.getRunnableProjectsModelIfAvailable
import com.jetbrains.rider.run.configurations.controls.ControlViewBuilder
import com.jetbrains.rider.run.configurations.controls.EnumSelector
import com.jetbrains.rider.run.configurations.controls.EnvironmentVariablesEditor
import com.jetbrains.rider.run.configurations.controls.ProjectSelector
import com.jetbrains.rider.run.configurations.controls.TextEditor
import com.jetbrains.rider.run.configurations.multiPlatform.RiderMultiPlatformConfigurationEditor

import java.util.EnumSet

import javax.swing.JComponent

class IOSConfigurationEditor(private val project: Project)
  : RiderMultiPlatformConfigurationEditor<IOSConfiguration, IOSConfigurationViewModel>() {

    override fun resetEditorFrom(c: IOSConfiguration) {
        with(c.iOSParameters) {
            val model = viewModel

            model.reset(
                projectFilePath.value,
                envs,
                isPassParentEnvs,
                extraMlaunchParameters,
                applePlatformType
            )
        }
    }

    override fun applyEditorTo(c: IOSConfiguration) {
        // With no project selected, nothing is written: the edits to environment variables,
        // mlaunch parameters and platform are dropped as well.
        val runnableProject = viewModel.projectSelector.project.valueOrNull ?: return

        with(c.iOSParameters) {
            projectFilePath.set(runnableProject.projectFilePath)
            // toMutableMap gives the parameters a new map instead of the control's map.
            envs = viewModel.environmentVariablesEditor.envs.value.toMutableMap()
            isPassParentEnvs = viewModel.environmentVariablesEditor.isPassParentEnvs.value
            extraMlaunchParameters = viewModel.extraMlaunchParametersEditor.text.value
            // An empty platform selection falls back to IOS.
            applePlatformType = viewModel.platformSelector.rawValue.valueOrDefault(ApplePlatformType.IOS)
        }
    }

    override fun createEditor(lifetime: Lifetime): JComponent {
        val projectComponent =
            ProjectSelector(RiderRunBundle.message("label.project.with.colon"), "Project")
        val environmentVariablesComponent =
          EnvironmentVariablesEditor(RiderRunBundle.message("label.environment.variables.with.colon"),
          "Environment_variables", false)
        val extraMlaunchParametersComponent =
            TextEditor(RiderMultiPlatformBundle.message("rider.ios.extra.mlaunch.parameters.message"), "Extra_mlaunch_Parameters", lifetime)

        val projectsModel =
            getRunnableProjectsModelIfAvailable(project)

        // The platform selector offers only IOS and MACCATALYST. MACOS cannot be chosen here,
        // though toPlatformType can map a framework to it.
        viewModel = IOSConfigurationViewModel(projectComponent, environmentVariablesComponent, extraMlaunchParametersComponent, projectsModel,
            EnumSelector<ApplePlatformType>(
                RiderMultiPlatformBundle.message("rider.ios.platform.type.message"),
                "Platform_Type",
                EnumSet.of(ApplePlatformType.IOS, ApplePlatformType.MACCATALYST)
            ) { x -> x.presentation },
            lifetime)

        return ControlViewBuilder(lifetime, project, "XamarinIOSProject").build(viewModel)
        }
}
