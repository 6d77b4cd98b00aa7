package com.jetbrains.rider.run.configurations.uwp

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.rider.debugger.IRiderDebuggable
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.run.uwp.UwpDebugProfileState
import com.jetbrains.rider.run.uwp.UwpExecutable
import com.jetbrains.rider.run.uwp.UwpRunProfileState
import org.jdom.Element
import javax.swing.JComponent
import javax.swing.JPanel

class UwpConfigurationParameters(
    var projectFilePath: String = "",
    var exePath: String = "",
    var tfm: RdTargetFrameworkId? = null,
    var workingDirectory: String = "",
    var programParameters: String = "",
    /** Whether the app runs on .NET (Core); false for .NET Framework (the UWP runner handles only those). */
    var shouldRunAsDotnet: Boolean = false,
) {
    fun toUwpExecutable(): UwpExecutable =
        UwpExecutable(projectFilePath, exePath, tfm, workingDirectory, programParameters, shouldRunAsDotnet)

    fun validate() {
        if (projectFilePath.isBlank()) throw RuntimeConfigurationError("Project is not specified.")
    }

    fun readExternal(element: Element) {
        projectFilePath = element.getAttributeValue("PROJECT_PATH") ?: ""
        exePath = element.getAttributeValue("EXE_PATH") ?: ""
        workingDirectory = element.getAttributeValue("WORKING_DIRECTORY") ?: ""
        programParameters = element.getAttributeValue("PROGRAM_PARAMETERS") ?: ""
        shouldRunAsDotnet = element.getAttributeValue("RUN_AS_DOTNET")?.toBoolean() ?: false
    }

    fun writeExternal(element: Element) {
        element.setAttribute("PROJECT_PATH", projectFilePath)
        element.setAttribute("EXE_PATH", exePath)
        element.setAttribute("WORKING_DIRECTORY", workingDirectory)
        element.setAttribute("PROGRAM_PARAMETERS", programParameters)
        element.setAttribute("RUN_AS_DOTNET", shouldRunAsDotnet.toString())
    }
}

class UwpConfiguration(project: Project, factory: ConfigurationFactory, name: String,
                       val uwpParameters: UwpConfigurationParameters = UwpConfigurationParameters())
    : RunConfigurationBase<Any>(project, factory, name), IRiderDebuggable {

    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? = when (executor.id) {
        DefaultRunExecutor.EXECUTOR_ID -> UwpRunProfileState(uwpParameters.toUwpExecutable(), environment)
        DefaultDebugExecutor.EXECUTOR_ID -> UwpDebugProfileState(uwpParameters.toUwpExecutable(), environment)
        else -> null
    }

    override fun checkConfiguration() {
        super.checkConfiguration()
        uwpParameters.validate()
    }

    override fun readExternal(element: Element) {
        super.readExternal(element)
        uwpParameters.readExternal(element)
    }

    override fun writeExternal(element: Element) {
        super.writeExternal(element)
        uwpParameters.writeExternal(element)
    }

    override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> = object : SettingsEditor<UwpConfiguration>() {
        override fun resetEditorFrom(s: UwpConfiguration) {}
        override fun applyEditorTo(s: UwpConfiguration) {}
        override fun createEditor(): JComponent = JPanel()
    }
}
