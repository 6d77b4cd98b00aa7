package com.jetbrains.rider.run.configurations.launchSettings

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.AsyncExecutorFactory
import com.jetbrains.rider.run.configurations.RiderAsyncRunConfiguration
import com.jetbrains.rider.run.configurations.RiderConfigurationParametersAware
import com.jetbrains.rider.run.configurations.RiderConfigurationLaunchSettingsExtension
import com.jetbrains.rider.run.configurations.RuntimeHotReloadRunConfigurationInfo
import com.jetbrains.rider.run.configurations.RunnableProjectKinds
import com.jetbrains.rider.run.configurations.project.DotNetProjectExecutorFactory
import com.jetbrains.rider.runtime.DotNetExecutable
import com.jetbrains.rider.run.configurations.exe.CommandLineRunProfileState
import com.jetbrains.rider.run.configurations.launchSettings.commands.LaunchSettingsCommandRegistry
import com.jetbrains.rider.run.environment.ProjectProcessOptions
import com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost
import com.jetbrains.rider.shared.run.withRawParameters
import org.jdom.Element
import java.io.File

class LaunchSettingsConfiguration(name: String, project: Project, factory: ConfigurationFactory,
                                  override val parameters: LaunchSettingsConfigurationParameters)
    : RiderAsyncRunConfiguration(name, project, factory, { LaunchSettingsConfigurationEditor(it) }, LaunchSettingsExecutorFactory(parameters)),
        RiderConfigurationParametersAware<LaunchSettingsConfigurationParameters> {

    /** The profile debugs a Blazor WebAssembly app: its launch profile names a browser inspect URI. */
    val isBlazorWasm: Boolean get() = parameters.getLaunchSettingsProfile()?.inspectUri != null

    @JvmName("checkIsBlazorWasm")
    fun isBlazorWasm(): Boolean = isBlazorWasm

    /** The profile runs under the debugger when its command is one the host can start. */
    fun canDebug(): Boolean = parameters.getLaunchSettingsProfile()?.let { LaunchSettingsCommandRegistry.getInstance(project).getCommand(it.commandName) } != null

    override fun checkConfiguration() {
        parameters.validate(project.solution, RiderDotNetActiveRuntimeHost.getInstance(project))
    }

    override fun readExternal(element: Element) {
        super.readExternal(element)
        parameters.readExternal(element)
    }

    override fun writeExternal(element: Element) {
        super.writeExternal(element)
        parameters.writeExternal(element)
    }

    override fun clone(): RunConfiguration {
        val result = LaunchSettingsConfiguration(name, project, factory!!, parameters.copy())
        result.doCopyOptionsFrom(this)
        copyCopyableDataTo(result)
        return result
    }
}

class LaunchSettingsConfigurationFactory(type: ConfigurationType) : ConfigurationFactory(type) {
    override fun getId(): String = "LaunchSettings"

    override fun createTemplateConfiguration(project: Project): RunConfiguration =
        LaunchSettingsConfiguration("Launch Settings", project, this,
                                    LaunchSettingsConfigurationParameters(project, com.jetbrains.rider.run.environment.ExecutableParameterProcessor.getInstance(project),
                                                                          project.messageBus, "", "", null, false, "",
                                                                          com.jetbrains.rider.run.configurations.project.DotNetStartBrowserParameters(),
                                                                          false, false, false, ""))
}

class LaunchSettingsExecutorFactory(private val parameters: LaunchSettingsConfigurationParameters) : AsyncExecutorFactory {
    override suspend fun create(executorId: String, environment: ExecutionEnvironment, lifetime: Lifetime): RunProfileState? {
        if (executorId != DefaultRunExecutor.EXECUTOR_ID && executorId != DefaultDebugExecutor.EXECUTOR_ID)
            throw CantRunException(RiderRunBundle.message("dialog.message.unsupported.executor.error", executorId))
        var profile = parameters.getLaunchSettingsProfileSuspend() ?: throw CantRunException(RiderRunBundle.message("selected.profile.not.found"))
        val command = LaunchSettingsCommandRegistry.getInstance(parameters.project).getCommand(profile.commandName)
                      ?: throw CantRunException(RiderRunBundle.message("launch.settings.command.unsupported.os", profile.commandName ?: ""))
        val runnableProject = parameters.project.solution.runnableProjectsModel.projects.valueOrNull
            ?.firstOrNull { it.projectFilePath == parameters.projectFilePath }
        val output = runnableProject?.projectOutputs?.let { outputs -> outputs.firstOrNull { it.tfm == getActualTfm(parameters) } ?: outputs.firstOrNull() }
        // The first registered launch settings extension (hot reload) that accepts the run rewrites the profile.
        if (runnableProject != null) {
            val hotReloadRunInfo = RuntimeHotReloadRunConfigurationInfo(executorId, parameters.project, runnableProject, output?.tfm, output)
            RiderConfigurationLaunchSettingsExtension.EP_NAME.extensionList.firstOrNull { it.canExecute(lifetime, hotReloadRunInfo, profile) }
                ?.let { profile = it.executor(parameters.project, environment, profile, hotReloadRunInfo) }
        }
        val runParameters = command.getRunParameters(profile, output?.exePath?.let { File(it) }, output?.defaultArguments ?: emptyList(),
                                                     parameters.projectFilePath, output?.tfm)
        val resolved = runParameters.resolveParameters(parameters.parameterProcessor,
                                                       ProjectProcessOptions(File(parameters.projectFilePath), command.getDefaultWorkingDirectory(parameters, output)))
        val exePath = resolved.executablePath ?: throw CantRunException(RiderRunBundle.message("dialog.message.invalid.exe.path", "<empty>"))
        val environmentVariables = resolved.environmentVariables.filterValues { it != null }.mapValues { it.value!! }
        if (executorId == DefaultDebugExecutor.EXECUTOR_ID) {
            // Under the debugger the runtime the project runs on makes the state that the debugger's runner starts.
            val executable = DotNetExecutable(exePath, output?.tfm, resolved.workingDirectoryPath ?: "", resolved.commandLineArgumentString, true,
                                              parameters.useExternalConsole, environmentVariables, true, { _, _, _ -> }, runnableProject, "", false, null)
            return DotNetProjectExecutorFactory.getProfileState(runnableProject?.kind ?: RunnableProjectKinds.LaunchSettings, executable, executorId, environment)
        }
        return object : CommandLineRunProfileState(environment) {
            override fun getUseExternalConsole(): Boolean = parameters.useExternalConsole
            override fun getRunCommandLine(): GeneralCommandLine = GeneralCommandLine()
                .withExePath(exePath)
                .withWorkDirectory(resolved.workingDirectoryPath)
                .withEnvironment(environmentVariables)
                .withRawParameters(resolved.commandLineArgumentString)
        }
    }
}

/** The target framework the configuration runs: the project output whose name the configuration keeps, else none. */
fun getActualTfm(parameters: LaunchSettingsConfigurationParameters): RdTargetFrameworkId? {
    val projects = parameters.project.solution.runnableProjectsModel.projects.valueOrNull ?: return null
    val outputs = projects.firstOrNull { it.projectFilePath == parameters.projectFilePath }?.projectOutputs ?: return null
    return outputs.firstOrNull { it.tfm?.presentableName == parameters.projectTFM }?.tfm ?: outputs.firstOrNull()?.tfm
}

suspend fun runStartBrowserAction(parameters: LaunchSettingsConfigurationParameters, environment: ExecutionEnvironment,
                                  runProfile: RunProfile, processHandler: ProcessHandler) {
    val settings = parameters.getStartBrowserSettings() ?: return
    if (!settings.isSelected) return
    val url = settings.url ?: return
    if (processHandler.isProcessTerminated) return
    BrowserUtil.browse(url)
}
