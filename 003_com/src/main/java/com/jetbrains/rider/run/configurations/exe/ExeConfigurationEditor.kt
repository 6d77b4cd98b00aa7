/*
 * Provides the Main-tab editor for the native-executable run configuration, moving values between
 * ExeConfigurationParameters and an ExeConfigurationViewModel. createEditor must run first because
 * it assigns the view model that resetEditorFrom and applyEditorTo read. Reset copies the stored
 * parameters into the controls, and apply copies the control values back. All controls share the
 * editor's lifetime.
 */
package com.jetbrains.rider.run.configurations.exe

import com.intellij.execution.ExecutionBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.LifetimedSettingsEditor
import com.jetbrains.rider.run.configurations.controls.ControlViewBuilder
import com.jetbrains.rider.run.configurations.controls.EnvironmentVariablesEditor
import com.jetbrains.rider.run.configurations.controls.FlagEditor
import com.jetbrains.rider.run.configurations.controls.PathSelector
import com.jetbrains.rider.run.configurations.controls.ProgramParametersEditor
import javax.swing.JComponent

class ExeConfigurationEditor(private val project: Project) :
  LifetimedSettingsEditor<ExeConfiguration>() {
  /**
   * Assigned only in createEditor; reading it before then throws
   * UninitializedPropertyAccessException.
   */
  lateinit var viewModel: ExeConfigurationViewModel

  override fun resetEditorFrom(configuration: ExeConfiguration) {
    val parameters = configuration.parameters
    viewModel.reset(
      parameters.exePath,
      parameters.programParameters,
      parameters.workingDirectory,
      parameters.envs,
      parameters.isPassParentEnvs,
      parameters.useExternalConsole,
      parameters.envFilePaths,
      parameters.redirectInputPath)
  }

  override fun applyEditorTo(configuration: ExeConfiguration) {
    val parameters = configuration.parameters
    // Paths are saved with forward slashes, so C:\tools\app.exe is stored as C:/tools/app.exe.
    parameters.exePath = FileUtil.toSystemIndependentName(viewModel.exePathSelector.path.value)
    parameters.programParameters = viewModel.programParametersEditor.parametersString.value
    parameters.workingDirectory =
      FileUtil.toSystemIndependentName(viewModel.workingDirectorySelector.path.value)
    // Copied into a new mutable map so the parameters do not hold the view model's own map
    // instance.
    parameters.envs = viewModel.environmentVariablesEditor.envs.value.toMutableMap()
    parameters.isPassParentEnvs = viewModel.environmentVariablesEditor.isPassParentEnvs.value
    parameters.useExternalConsole = viewModel.useExternalConsoleEditor.isSelected.value
    parameters.envFilePaths = viewModel.environmentVariablesEditor.envFilePaths.value
    // Becomes null when the view model has no redirect selector.
    parameters.redirectInputPath = viewModel.redirectInputFileSelector?.path?.value
  }

  override fun createEditor(lifetime: Lifetime): JComponent {
    // The bare true fills the trackExePathInWorkingDirectoryIfItPossible slot, matching the
    // argument order the .NET view model passes to this constructor. The exe selector picks single
    // files only, the working-directory selector a single folder, and the redirect selector a
    // single file with jars excluded.
    viewModel = ExeConfigurationViewModel(lifetime, project,
                                          PathSelector(RiderRunBundle.message("label.exe.path.with.colon"), "Exe_path",
                                                       FileChooserDescriptor(true, false, false, false, false, false), lifetime),
                                          ProgramParametersEditor(ExecutionBundle.message("run.configuration.program.parameters"),
                                                                  "Program_arguments", lifetime),
                                          PathSelector(RiderRunBundle.message("label.working.directory.with.colon"),
                                                       "Working_directory", FileChooserDescriptorFactory.createSingleFolderDescriptor(), lifetime),
                                          EnvironmentVariablesEditor(
                                            RiderRunBundle.message("label.environment.variables.with.colon"),
                                            "Environment_variables", modifiable = true),
                                          FlagEditor(RiderRunBundle.message("label.use.external.console"), "Use_external_console"), true,
                                          redirectInputFileSelector = PathSelector(
                                            RiderRunBundle.message("label.redirect.input.from"),
                                            "Redirect_Input", FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor(), lifetime))
    // Builds the Swing form from the view model's controls, bound to the same lifetime.
    return ControlViewBuilder(lifetime, project, "RunNativeExe").build(viewModel)
  }
}
