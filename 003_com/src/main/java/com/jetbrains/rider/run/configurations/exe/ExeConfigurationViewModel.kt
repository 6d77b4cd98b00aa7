/*
 * Fills and exposes the editor controls for running an executable. The constructor can link the
 * exe path selector to the working directory selector for the viewmodel's lifetime, and `controls`
 * lists the editors in display order. `reset` first applies the env file paths and any redirect
 * input path. It then either takes values from the runnable project that
 * `ExeConfigurationType.tryGetExecutableRunnableProject` finds for the exe path, locking those
 * editors, or copies the passed values into every editor.
 */
package com.jetbrains.rider.run.configurations.exe

import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.run.configurations.controls.ControlBase
import com.jetbrains.rider.run.configurations.controls.EnvironmentVariablesEditor
import com.jetbrains.rider.run.configurations.controls.FlagEditor
import com.jetbrains.rider.run.configurations.controls.PathSelector
import com.jetbrains.rider.run.configurations.controls.ProgramParametersEditor
import com.jetbrains.rider.run.configurations.controls.RunConfigurationViewModelBase
import com.jetbrains.rider.run.configurations.controls.trackWorkingDir

open class ExeConfigurationViewModel(
    lifetime: Lifetime,
    private val project: Project,
    val exePathSelector: PathSelector,
    val programParametersEditor: ProgramParametersEditor,
    val workingDirectorySelector: PathSelector,
    val environmentVariablesEditor: EnvironmentVariablesEditor,
    val useExternalConsoleEditor: FlagEditor,
    trackExePathInWorkingDirectoryIfItPossible: Boolean,
    val redirectInputFileSelector: PathSelector? = null
) : RunConfigurationViewModelBase() {

    init {
        if (trackExePathInWorkingDirectoryIfItPossible) trackWorkingDir(exePathSelector, lifetime, workingDirectorySelector)
    }

    /**
     * `listOfNotNull` drops `redirectInputFileSelector` when it is null, so the list has five or
     * six entries.
     */
    override val controls: List<ControlBase>
        get() = listOfNotNull(
            exePathSelector,
            programParametersEditor,
            workingDirectorySelector,
            environmentVariablesEditor,
            useExternalConsoleEditor,
            redirectInputFileSelector
        )

    fun reset(
        exePath: String,
        programParameters: String,
        workingDirectory: String,
        envs: Map<String, String>,
        isPassParentEnvs: Boolean,
        useExternalConsole: Boolean,
        envFilePaths: List<String>,
        redirectInputPath: String? = null
    ) {
        environmentVariablesEditor.envFilePaths.set(envFilePaths)

        // This local `project` shadows the constructor's IDE `Project`, so from here on it means
        // the runnable project found for `exePath`, or null.
        val project = ExeConfigurationType.tryGetExecutableRunnableProject(project, exePath)

        // A null `redirectInputPath` leaves the selector's current path as it is.
        if (redirectInputPath != null) redirectInputFileSelector?.path?.set(redirectInputPath)

        // In this branch the passed `programParameters`, `workingDirectory`, `envs`,
        // `isPassParentEnvs` and `useExternalConsole` are ignored, and the external console flag
        // keeps its prior value.
        if (project != null) {
            exePathSelector.apply { path.set(exePath); isEnabled.value = false }
            programParametersEditor.apply {
                // `single()` throws if the project has zero outputs or more than one.
                val output = project.projectOutputs.single()
                parametersString.set(ParametersListUtil.join(output.defaultArguments)); isEnabled.value = false
            }
            workingDirectorySelector.apply {
                path.set(project.projectOutputs.single().workingDirectory); isEnabled.value = false
            }
            environmentVariablesEditor.apply {
                this.envs.set(project.environmentVariables.associate { it.key to it.value }); isEnabled.value = false
            }
        } else {
            // This branch does not set `isEnabled` back to true, so editors locked by an earlier
            // call stay locked.
            exePathSelector.path.set(exePath)
            programParametersEditor.parametersString.set(programParameters)
            workingDirectorySelector.path.set(workingDirectory)
            environmentVariablesEditor.apply {
                this.envs.set(envs)
                this.isPassParentEnvs.set(isPassParentEnvs)
            }
            useExternalConsoleEditor.isSelected.set(useExternalConsole)
        }
    }
}
