/*
 * Extends the native-executable view model with .NET runtime controls: a runtime selector, a
 * runtime-arguments editor, and optional auto-attach and mixed-mode debugging checkboxes. The base
 * class receives the shared controls. This class exposes the full list shown in the form and a
 * reset method that pushes stored settings into every editor. A subscription made at construction
 * ties the mixed-mode checkbox's visibility to the selected runtime for the given lifetime.
 */
package com.jetbrains.rider.run.configurations.dotNetExe

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.run.configurations.controls.ControlBase
import com.jetbrains.rider.run.configurations.controls.EnvironmentVariablesEditor
import com.jetbrains.rider.run.configurations.controls.FlagEditor
import com.jetbrains.rider.run.configurations.controls.PathSelector
import com.jetbrains.rider.run.configurations.controls.ProgramParametersEditor
import com.jetbrains.rider.run.configurations.controls.runtimeSelection.RuntimeSelector
import com.jetbrains.rider.run.configurations.exe.ExeConfigurationViewModel
import com.jetbrains.rider.runtime.DotNetRuntimeType
import com.jetbrains.rider.runtime.mono.MonoRuntimeType

class DotNetExeConfigurationViewModel(
  lifetime: Lifetime,
  project: Project,
  exePathSelector: PathSelector,
  programParametersEditor: ProgramParametersEditor,
  workingDirectorySelector: PathSelector,
  environmentVariablesEditor: EnvironmentVariablesEditor,
  val runtimeSelector: RuntimeSelector,
  val runtimeArgumentsEditor: ProgramParametersEditor,
  trackExePathInWorkingDirectoryIfItPossible: Boolean,
  useExternalConsoleEditor: FlagEditor,
  val autoAttachChildrenCheckBox: FlagEditor?,
  val mixedModeDebuggingCheckBox: FlagEditor?,
  redirectInputFileSelector: PathSelector? = null
) : ExeConfigurationViewModel(
  lifetime,
  project,
  exePathSelector,
  programParametersEditor,
  workingDirectorySelector,
  environmentVariablesEditor,
  useExternalConsoleEditor,
  trackExePathInWorkingDirectoryIfItPossible,
  redirectInputFileSelector
) {

  /**
   * Built anew on each access. The order here is the order in which the form lists its controls,
   * and filterNotNull drops any optional checkbox or redirect selector that was passed as null.
   */
  override val controls: List<ControlBase>
    get() = listOf(
      exePathSelector,
      programParametersEditor,
      workingDirectorySelector,
      environmentVariablesEditor,
      runtimeArgumentsEditor,
      runtimeSelector,
      useExternalConsoleEditor,
      autoAttachChildrenCheckBox,
      redirectInputFileSelector,
      mixedModeDebuggingCheckBox
    ).filterNotNull()

  /**
   * When no mixed-mode checkbox was given, no subscription is made; otherwise the subscription
   * lasts until the lifetime ends.
   */
  init {
    // Mixed mode debugging is only shown for the Mono runtime
    mixedModeDebuggingCheckBox?.let { editor -> runtimeSelector.runtime.advise(lifetime) { editor.isVisible.value = it == MonoRuntimeType } }
  }

  fun reset(
    exePath: String, programParameters: String, workingDirectory: String, envs: Map<String, String>,
    isPassParentEnvs: Boolean, runtime: DotNetRuntimeType?, runtimeOptions: String, useExternalConsole: Boolean,
    autoAttachChildren: Boolean,
    envFilePaths: List<String>,
    mixedModeDebugging: Boolean,
    redirectInputPath: String? = null,
  ) {
    exePathSelector.path.set(exePath)
    programParametersEditor.parametersString.set(programParameters)
    workingDirectorySelector.path.set(workingDirectory)
    environmentVariablesEditor.envs.set(envs)
    environmentVariablesEditor.isPassParentEnvs.set(isPassParentEnvs)
    environmentVariablesEditor.envFilePaths.set(envFilePaths)

    // Setting the runtime also fires the visibility handler registered in init, so the mixed-mode
    // checkbox shows or hides to match the new runtime.
    runtimeSelector.runtime.set(runtime)
    runtimeArgumentsEditor.parametersString.set(runtimeOptions)
    useExternalConsoleEditor.isSelected.set(useExternalConsole)
    // Values meant for an absent optional checkbox are dropped without effect.
    autoAttachChildrenCheckBox?.isSelected?.set(autoAttachChildren)
    // A null redirect path leaves the selector's current path unchanged rather than clearing it.
    redirectInputPath?.let { redirectInputFileSelector?.path?.set(it) }
    mixedModeDebuggingCheckBox?.isSelected?.set(mixedModeDebugging)
  }
}
