package com.jetbrains.rider.run.configurations.launchSettings

import com.intellij.execution.ExecutionBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.LifetimedSettingsEditor
import com.jetbrains.rider.run.configurations.controls.ControlViewBuilder
import com.jetbrains.rider.run.configurations.controls.EnvironmentVariablesViewer
import com.jetbrains.rider.run.configurations.controls.FlagEditor
import com.jetbrains.rider.run.configurations.controls.FlagEditorWithAction
import com.jetbrains.rider.run.configurations.controls.IisExpressCertificateIndicator
import com.jetbrains.rider.run.configurations.controls.InfoLabel
import com.jetbrains.rider.run.configurations.controls.LaunchProfileSelector
import com.jetbrains.rider.run.configurations.controls.PathSelector
import com.jetbrains.rider.run.configurations.controls.ProgramParametersEditor
import com.jetbrains.rider.run.configurations.controls.ProjectSelector
import com.jetbrains.rider.run.configurations.controls.StringSelector
import com.jetbrains.rider.run.configurations.controls.TextEditor
import com.jetbrains.rider.run.configurations.controls.ViewSeparator
import com.jetbrains.rider.run.configurations.controls.runtimeSelection.RuntimeSelector
import com.jetbrains.rider.run.configurations.controls.startBrowser.BrowserSettingsEditor
import com.jetbrains.rider.run.configurations.launchSettings.commands.LaunchSettingsCommandRegistry
import com.jetbrains.rider.run.configurations.project.DotNetStartBrowserParameters
import javax.swing.JComponent

/**
 * The settings page of a launch settings configuration: the view model's controls, reset from the
 * parameters and applied back to them. The view model exists only after createEditor.
 */
class LaunchSettingsConfigurationEditor(private val project: Project) : LifetimedSettingsEditor<LaunchSettingsConfiguration>() {
    lateinit var viewModel: LaunchSettingsConfigurationViewModel

    override fun resetEditorFrom(configuration: LaunchSettingsConfiguration) {
        with(configuration.parameters) {
            viewModel.reset(projectFilePath, profileName, projectTFM, useExternalConsole, runtimeType, runtimeArguments, startBrowserParameters,
                            generateApplicationHostConfig, showIisExpressOutput, sendDebugRequest, additionalIisExpressArguments)
        }
    }

    override fun applyEditorTo(configuration: LaunchSettingsConfiguration) {
        with(configuration.parameters) {
            // A project or profile not chosen yet keeps the stored one.
            projectFilePath = viewModel.projectSelector.project.valueOrNull?.projectFilePath ?: projectFilePath
            profileName = viewModel.launchProfileSelector.profile.valueOrNull?.name ?: profileName
            projectTFM = viewModel.tfmSelector.string.valueOrNull
            useExternalConsole = viewModel.useExternalConsoleEditor.isSelected.value
            runtimeType = viewModel.runtimeSelector.runtime.value
            runtimeArguments = viewModel.runtimeArgumentsEditor.parametersString.value
            val browser = viewModel.dotNetBrowserSettingsEditor.settings.value
            startBrowserParameters = DotNetStartBrowserParameters(browser.startAfterLaunch, browser.withJavaScriptDebugger, browser.myBrowser)
            generateApplicationHostConfig = viewModel.generateApplicationConfigEditor.isSelected.value
            showIisExpressOutput = viewModel.showIisExpressOutputEditor.isSelected.value
            sendDebugRequest = viewModel.sendDebugRequestEditor.isSelected.value
            additionalIisExpressArguments = viewModel.additionalIisExpressArgumentsEditor.parametersString.value
        }
    }

    override fun createEditor(lifetime: Lifetime): JComponent {
        fun label(key: String) = RiderRunBundle.message(key)
        viewModel = LaunchSettingsConfigurationViewModel(
            project, LaunchSettingsConfigurationType.Utils.getInstance(), lifetime, project.messageBus, project.solution.runnableProjectsModel,
            LaunchSettingsCommandRegistry.getInstance(project),
            InfoLabel("", "Profile_info"),
            ProjectSelector(label("label.project.with.colon"), "Project"),
            StringSelector(label("label.target.framework.with.colon"), "Target_framework"),
            LaunchProfileSelector(label("label.launch.profile.with.colon"), "Launch_profile"),
            PathSelector(label("label.exe.path.with.colon"), "Exe_path", FileChooserDescriptor(true, false, false, false, false, false), lifetime),
            ProgramParametersEditor(ExecutionBundle.message("run.configuration.program.parameters"), "Program_arguments", lifetime),
            PathSelector(label("label.working.directory.with.colon"), "Working_directory", FileChooserDescriptorFactory.createSingleFolderDescriptor(), lifetime),
            ProjectSelector(label("label.roslyn.target.project.with.colon"), "Roslyn_target_project"),
            EnvironmentVariablesViewer(label("label.environment.variables.with.colon"), "Environment_variables"),
            FlagEditor(label("label.use.external.console"), "Use_external_console"),
            RuntimeSelector(label("label.runtime"), "Runtime", project, lifetime),
            ProgramParametersEditor(label("label.runtime.arguments.with.colons"), "Runtime_arguments", lifetime),
            ViewSeparator(),
            TextEditor(label("label.application.url.with.colon"), "Application_url", lifetime),
            TextEditor(label("label.launch.url.with.colon"), "Launch_url", lifetime),
            BrowserSettingsEditor(label("label.open.browser"), "Open_browser"),
            IisExpressCertificateIndicator(label("label.iis.express.certificate"), "IIS_Express_certificate"),
            TextEditor(label("label.hosting.model.with.colon"), "Hosting_model", lifetime),
            FlagEditorWithAction(label("label.generate.applicationhost.config"), "Generate_applicationhost_config"),
            FlagEditor(label("label.show.iis.express.output"), "Show_IIS_Express_output"),
            FlagEditor(label("label.send.debug.request"), "Send_debug_request"),
            ProgramParametersEditor(label("label.additional.iis.express.arguments"), "Additional_IIS_Express_arguments", lifetime))
        return ControlViewBuilder(lifetime, project, "LaunchSettings").build(viewModel)
    }
}
