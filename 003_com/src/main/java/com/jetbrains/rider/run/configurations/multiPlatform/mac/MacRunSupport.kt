package com.jetbrains.rider.run.configurations.multiPlatform.mac

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.IExecutorFactory
import com.jetbrains.rider.run.configurations.LifetimedSettingsEditor
import com.jetbrains.rider.run.configurations.exe.CommandLineRunProfileState
import com.jetbrains.rider.shared.run.withRawParameters
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import java.awt.GridLayout

data class MacExecutable(
    val runnableProject: RunnableProject,
    val exePath: String,
    val programParameters: String,
    val envs: Map<String, String>,
    val isPassParentEnvs: Boolean,
    val isCatalyst: Boolean,
    val isMacOs: Boolean,
)

/** Runs the app of a Mac configuration; other executors (debugging) are the Mac runners' to handle. */
class MacRunExecutorFactory(private val parameters: MacRunConfigurationParameters) : IExecutorFactory {
    override fun create(executorId: String, environment: ExecutionEnvironment): RunProfileState {
        if (executorId != DefaultRunExecutor.EXECUTOR_ID)
            throw CantRunException(RiderRunBundle.message("dialog.message.unsupported.executor.error", executorId))
        parameters.validate()
        val executable = parameters.toExecutable()
        return object : CommandLineRunProfileState(environment) {
            override fun getUseExternalConsole(): Boolean = false
            override fun getRunCommandLine(): GeneralCommandLine =
                GeneralCommandLine(executable.exePath)
                    .withEnvironment(executable.envs)
                    .withParentEnvironmentType(if (executable.isPassParentEnvs) GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                               else GeneralCommandLine.ParentEnvironmentType.NONE)
                    .withWorkDirectory(parameters.workingDirectory.ifEmpty { null })
                    .withRawParameters(executable.programParameters)
        }
    }
}

class MacRunConfigurationEditor(private val project: Project) : LifetimedSettingsEditor<MacRunConfiguration>() {
    private val projectField = JTextField()
    private val argumentsField = JTextField()
    private val workingDirectoryField = JTextField()

    override fun resetEditorFrom(configuration: MacRunConfiguration) {
        val parameters = configuration.parameters
        projectField.text = parameters.projectFilePath.value
        argumentsField.text = parameters.programParameters
        workingDirectoryField.text = parameters.workingDirectory
    }

    override fun applyEditorTo(configuration: MacRunConfiguration) {
        val parameters = configuration.parameters
        parameters.projectFilePath.set(projectField.text)
        parameters.programParameters = argumentsField.text
        parameters.workingDirectory = workingDirectoryField.text
    }

    override fun createEditor(lifetime: Lifetime): JComponent = JPanel(GridLayout(0, 2)).apply {
        add(JLabel("Project:")); add(projectField)
        add(JLabel("Program arguments:")); add(argumentsField)
        add(JLabel("Working directory:")); add(workingDirectoryField)
    }
}
