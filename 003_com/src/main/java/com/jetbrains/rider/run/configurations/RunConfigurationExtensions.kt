package com.jetbrains.rider.run.configurations

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.RunnableProjectKind
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsJson
import com.jetbrains.rider.run.configurations.project.DotNetProjectConfigurationParameters
import com.jetbrains.rider.run.startupActivities.IPostStartupActivity
import com.jetbrains.rider.runtime.DotNetExecutable
import com.jetbrains.rider.runtime.DotNetRuntime
import java.io.File

data class RuntimeHotReloadRunConfigurationInfo(
    val executorId: String,
    val project: Project,
    val runnableProject: RunnableProject,
    val tfm: RdTargetFrameworkId?,
    val projectOutput: ProjectOutput?,
)

/** Supplies the executable of a ".NET Project" run in place of the one built from its parameters. */
interface RiderConfigurationExecutorExtension {
    suspend fun canExecute(lifetime: Lifetime, hotReloadRunInfo: RuntimeHotReloadRunConfigurationInfo): Boolean

    suspend fun executor(project: Project, environment: ExecutionEnvironment, parameters: DotNetProjectConfigurationParameters,
                         hotReloadRunInfo: RuntimeHotReloadRunConfigurationInfo): DotNetExecutable

    companion object {
        val EP_NAME: ExtensionPointName<RiderConfigurationExecutorExtension> =
            ExtensionPointName.create("com.intellij.rider.configuration.executorExtension")
    }
}

/** Rewrites the launchSettings.json profile a run starts from (for example, adding hot reload variables). */
interface RiderConfigurationLaunchSettingsExtension {
    suspend fun canExecute(lifetime: Lifetime, hotReloadRunInfo: RuntimeHotReloadRunConfigurationInfo, profile: LaunchSettingsJson.Profile): Boolean

    suspend fun executor(project: Project, environment: ExecutionEnvironment, profile: LaunchSettingsJson.Profile,
                         hotReloadRunInfo: RuntimeHotReloadRunConfigurationInfo): LaunchSettingsJson.Profile

    companion object {
        val EP_NAME: ExtensionPointName<RiderConfigurationLaunchSettingsExtension> =
            ExtensionPointName.create("com.intellij.rider.configuration.launchSettingsExtension")
    }
}

/** A configuration that may be picked automatically when a solution opens; the highest priority wins. */
interface IAutoSelectableRunConfiguration {
    val autoSelectPriority: Int
}

interface IDotNetRunConfigurationWithPostStartupActivitiesSupport {
    fun acceptsPostStartupActivity(activityClass: Class<out IPostStartupActivity>): Boolean
    suspend fun createPostStartupActivity(runProfileState: RunProfileState, environment: ExecutionEnvironment): IPostStartupActivity?
}

fun IDotNetRunConfigurationWithPostStartupActivitiesSupport.acceptsDefaultPostStartupActivity(
    activityClass: Class<out IPostStartupActivity>): Boolean = true

suspend fun IDotNetRunConfigurationWithPostStartupActivitiesSupport.createDefaultPostStartupActivity(
    runProfileState: RunProfileState, environment: ExecutionEnvironment): IPostStartupActivity? = null

private val selfDebugHostNames = setOf("jetbrains.resharper.host", "rider.backend", "resharperhost")

/**
 * A debug state for running the IDE's own backend under the debugger. This build has no such
 * state, so every executable, the backend's own included, is debugged the ordinary way (null).
 */
fun tryCreateReSharperHostSelfDebugState(environment: ExecutionEnvironment, executable: DotNetExecutable,
                                         runtime: DotNetRuntime?): RunProfileState? {
    val name = File(executable.exePath).nameWithoutExtension.lowercase()
    if (name !in selfDebugHostNames) return null
    return null
}
