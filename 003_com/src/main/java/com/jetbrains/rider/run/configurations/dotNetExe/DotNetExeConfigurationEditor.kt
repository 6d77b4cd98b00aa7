/*
 * Settings editor that moves values between a configuration's DotNetExeConfigurationParameters and
 * a view model of UI controls. createEditor must run before resetEditorFrom or applyEditorTo,
 * because it is what sets the lateinit viewModel and builds the Swing component from it.
 * resetEditorFrom pushes every parameter into the controls, and applyEditorTo reads the controls
 * back into the parameters. The mixed-mode checkbox is only created when the feature is enabled,
 * so the apply step treats it as optional.
 */
package com.jetbrains.rider.run.configurations.dotNetExe

import com.intellij.execution.ExecutionBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.mixed.mode.isMixedModeDebugFeatureEnabled
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.LifetimedSettingsEditor
import com.jetbrains.rider.run.configurations.controls.ControlViewBuilder
import com.jetbrains.rider.run.configurations.controls.EnvironmentVariablesEditor
import com.jetbrains.rider.run.configurations.controls.FlagEditor
import com.jetbrains.rider.run.configurations.controls.PathSelector
import com.jetbrains.rider.run.configurations.controls.ProgramParametersEditor
import com.jetbrains.rider.run.configurations.controls.runtimeSelection.RuntimeSelector
import javax.swing.JComponent

class DotNetExeConfigurationEditor(private val myProject: Project) : LifetimedSettingsEditor<DotNetExeConfiguration>() {

    /**
     * Values are passed by position, so this order must match the order of viewModel.reset's
     * parameters.
     */
    override fun resetEditorFrom(configuration: DotNetExeConfiguration) {
        with(configuration.parameters){
            viewModel.reset(
                exePath,
                programParameters,
                workingDirectory,
                envs,
                isPassParentEnvs,
                runtimeType,
                runtimeArguments,
                useExternalConsole,
                autoAttachToChildren,
                envFilePaths,
                mixedModeDebugging,
                redirectInputPath
            )
        }
    }

    override fun applyEditorTo(configuration: DotNetExeConfiguration) {
        // Paths are stored with forward slashes, so "C:\app\a.exe" is saved as "C:/app/a.exe"
        // whatever the OS.
        configuration.parameters.exePath = FileUtil.toSystemIndependentName(viewModel.exePathSelector.path.value)
        configuration.parameters.programParameters = viewModel.programParametersEditor.parametersString.value
        configuration.parameters.workingDirectory = FileUtil.toSystemIndependentName(viewModel.workingDirectorySelector.path.value)
        // A new mutable map is made so the parameters do not share the editor's map.
        configuration.parameters.envs = viewModel.environmentVariablesEditor.envs.value.toMutableMap()
        configuration.parameters.isPassParentEnvs = viewModel.environmentVariablesEditor.isPassParentEnvs.value
        configuration.parameters.runtimeArguments = viewModel.runtimeArgumentsEditor.parametersString.value
        configuration.parameters.runtimeType = viewModel.runtimeSelector.runtime.value
        configuration.parameters.useExternalConsole = viewModel.useExternalConsoleEditor.isSelected.value
        // When the auto-attach control is absent, the setting is saved as false.
        configuration.parameters.autoAttachToChildren = viewModel.autoAttachChildrenCheckBox?.isSelected?.value ?: false
        configuration.parameters.envFilePaths = viewModel.environmentVariablesEditor.envFilePaths.value
        // Unlike the exe and working-directory paths, this path is not normalized, and it becomes
        // null when the selector is absent.
        configuration.parameters.redirectInputPath = viewModel.redirectInputFileSelector?.path?.value
        // The checkbox is null when createMixedModeRunEditorFlag returned null, and the flag is
        // then saved as false.
        configuration.parameters.mixedModeDebugging = viewModel.mixedModeDebuggingCheckBox?.isSelected?.value ?: false
    }

    /**
     * Every control that takes a lifetime gets the editor's lifetime, which ties it to the
     * editor's lifetime.
     */
    override fun createEditor(lifetime: Lifetime): JComponent {
        viewModel = DotNetExeConfigurationViewModel(
            lifetime,
            myProject,
            // Chooses a single executable file
            PathSelector(RiderRunBundle.message("label.exe.path.with.colon"), "Exe_path", object : FileChooserDescriptor(true, false, false, false, false, false) {}, lifetime),
            ProgramParametersEditor(ExecutionBundle.message("run.configuration.program.parameters"), "Program_arguments", lifetime),
            PathSelector(RiderRunBundle.message("label.working.directory.with.colon"), "Working_directory", FileChooserDescriptorFactory.createSingleFolderDescriptor(), lifetime),
            EnvironmentVariablesEditor(RiderRunBundle.message("label.environment.variables.with.colon"), "Environment_variables", false, true),
            RuntimeSelector(RiderRunBundle.message("label.runtime"), "Runtime", myProject, lifetime),
            ProgramParametersEditor(RiderRunBundle.message("label.runtime.arguments.with.colons"), "Runtime_arguments", lifetime),
            true,
            FlagEditor(RiderRunBundle.message("label.use.external.console"), "Use_external_console"),
            FlagEditor(RiderRunBundle.message("label.flag.debug.attach-to-child-net-processes"), "AutoAttachChildren"),
            createMixedModeRunEditorFlag(),
            PathSelector(RiderRunBundle.message("label.redirect.input.from"), "Redirect_Input", FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor(), lifetime)
        )
        // The component is built from the view model just assigned, under the "RunExe" id.
        return ControlViewBuilder(lifetime, myProject, "RunExe").build(viewModel)
    }

    /**
     * Reading this before createEditor has run throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: DotNetExeConfigurationViewModel
}

/**
 * Returns null while the mixed-mode feature is disabled, so callers must handle a missing
 * checkbox.
 */
fun createMixedModeRunEditorFlag(): FlagEditor? =
    if (isMixedModeDebugFeatureEnabled())
        FlagEditor(RiderRunBundle.message("rider.use.mixed.mode.debug"), "MixedModeDebug")
    else null
