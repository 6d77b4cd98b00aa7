package com.jetbrains.rider.run.configurations.launchSettings.commands

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfigurationParameters
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsJson
import com.jetbrains.rider.run.environment.ExecutableRunParameters
import com.intellij.util.execution.ParametersListUtil
import java.io.File

/**
 * How a launch profile's commandName is started: what runs, from where, with which arguments.
 */
abstract class LaunchSettingsCommand(val commandName: String) {
    open val isOSSupported: Boolean get() = true
    open val requiresProjectOutput: Boolean get() = true
    open val shouldCheckExecutableExistence: Boolean get() = true

    /** The folder to run in when the profile names none: the project output's folder. */
    open fun getDefaultWorkingDirectory(parameters: LaunchSettingsConfigurationParameters, projectOutput: ProjectOutput?): File? =
        projectOutput?.workingDirectory?.let { File(it) } ?: File(parameters.projectFilePath).parentFile

    open fun validateProfile(profile: LaunchSettingsJson.Profile, projectFilePath: String, tfm: RdTargetFrameworkId?) {}

    abstract fun getRunParameters(profile: LaunchSettingsJson.Profile, executable: File?, defaultArguments: List<String>,
                                  projectFilePath: String, tfm: RdTargetFrameworkId?): ExecutableRunParameters

    /** The URL of the application as the whole settings file tells it; null when only the profile does. */
    open fun getApplicationUrl(launchSettings: LaunchSettingsJson.LaunchSettings): String? = null

    /** Shows the editor's controls this command needs (after they were all set back to their defaults). */
    open fun customizeViewModel(viewModel: com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfigurationViewModel) {}
}

/**
 * "Project": runs the project's own output, with the profile's arguments after the default ones; as
 * `dotnet run` does, the profile's applicationUrl is where the app listens (ASPNETCORE_URLS), unless
 * the profile's own variables say so.
 */
class ProjectLaunchSettingsCommand : LaunchSettingsCommand("Project") {
    override fun getRunParameters(profile: LaunchSettingsJson.Profile, executable: File?, defaultArguments: List<String>,
                                  projectFilePath: String, tfm: RdTargetFrameworkId?): ExecutableRunParameters {
        val arguments = listOfNotNull(ParametersListUtil.join(defaultArguments).ifEmpty { null }, profile.commandLineArgs).joinToString(" ")
        val urls = profile.applicationUrl?.let { mapOf("ASPNETCORE_URLS" to it) }.orEmpty()
        return ExecutableRunParameters(executable?.path, profile.workingDirectory ?: executable?.parent, arguments,
                                       urls + profile.environmentVariables.orEmpty(), true, tfm)
    }
}

/** "Executable": runs the program the profile names. */
class ExecutableLaunchSettingsCommand : LaunchSettingsCommand("Executable") {
    override val requiresProjectOutput: Boolean get() = false

    override fun validateProfile(profile: LaunchSettingsJson.Profile, projectFilePath: String, tfm: RdTargetFrameworkId?) {
        if (profile.executablePath.isNullOrBlank()) throw RuntimeConfigurationError(RiderRunBundle.message("dialog.message.invalid.exe.path", "<empty>"))
    }

    override fun getRunParameters(profile: LaunchSettingsJson.Profile, executable: File?, defaultArguments: List<String>,
                                  projectFilePath: String, tfm: RdTargetFrameworkId?): ExecutableRunParameters =
        ExecutableRunParameters(profile.executablePath, profile.workingDirectory ?: File(projectFilePath).parent, profile.commandLineArgs ?: "",
                                profile.environmentVariables ?: emptyMap(), true, tfm)
}

/** "IISExpress": the project runs under IIS Express, which only Windows has; its URL is in the iisSettings section. */
class IisExpressLaunchSettingsCommand : LaunchSettingsCommand("IISExpress") {
    override val isOSSupported: Boolean get() = SystemInfo.isWindows
    override val shouldCheckExecutableExistence: Boolean get() = false

    override fun getRunParameters(profile: LaunchSettingsJson.Profile, executable: File?, defaultArguments: List<String>,
                                  projectFilePath: String, tfm: RdTargetFrameworkId?): ExecutableRunParameters =
        ExecutableRunParameters(executable?.path, File(projectFilePath).parent, profile.commandLineArgs ?: "",
                                profile.environmentVariables ?: emptyMap(), true, tfm)

    override fun getApplicationUrl(launchSettings: LaunchSettingsJson.LaunchSettings): String? = launchSettings.iisSettings?.iisExpress?.applicationUrl
}

@Service(Service.Level.PROJECT)
class LaunchSettingsCommandRegistry {
    private val commands = listOf(ProjectLaunchSettingsCommand(), ExecutableLaunchSettingsCommand(), IisExpressLaunchSettingsCommand())
        .associateBy { it.commandName }

    fun getCommand(commandName: String?): LaunchSettingsCommand? = commandName?.let { commands[it] }

    companion object {
        fun getInstance(project: Project): LaunchSettingsCommandRegistry = project.getService(LaunchSettingsCommandRegistry::class.java)
    }
}
