package com.jetbrains.rider.run.configurations.launchSettings

import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.hotReload.HotReloadHost
import com.jetbrains.rider.run.configurations.RiderConfigurationLaunchSettingsExtension
import com.jetbrains.rider.run.configurations.RuntimeHotReloadRunConfigurationInfo
import java.util.UUID

/**
 * The common part of launch profile extensions that turn on hot reload: they apply to plain runs
 * (not debugging) of profiles that do not switch hot reload off, while the project has it enabled.
 */
abstract class HotReloadConfigurationLaunchSettingsExtension : RiderConfigurationLaunchSettingsExtension {
    override suspend fun canExecute(lifetime: Lifetime, hotReloadRunInfo: RuntimeHotReloadRunConfigurationInfo,
                                    profile: LaunchSettingsJson.Profile): Boolean =
        hotReloadRunInfo.executorId == DefaultRunExecutor.EXECUTOR_ID &&
        profile.hotReloadEnabled != false &&
        HotReloadHost.getInstance(hotReloadRunInfo.project).hotReloadEnabled.valueOrNull != false

    abstract override suspend fun executor(project: Project, environment: ExecutionEnvironment, profile: LaunchSettingsJson.Profile,
                                           hotReloadRunInfo: RuntimeHotReloadRunConfigurationInfo): LaunchSettingsJson.Profile

    protected fun getPipeName(): String = "hot-reload-${UUID.randomUUID()}"

    /** [base] with [overrides] on top; list variables (startup hooks, hosting assemblies) are joined, not replaced. */
    protected fun mergeEnvs(base: Map<String, String>, overrides: Map<String, String>): Map<String, String> {
        val result = LinkedHashMap(base)
        for ((key, value) in overrides) {
            val existing = result[key]
            result[key] = when {
                existing.isNullOrEmpty() -> value
                key == "DOTNET_STARTUP_HOOKS" -> "$existing${java.io.File.pathSeparator}$value"
                key == "ASPNETCORE_HOSTINGSTARTUPASSEMBLIES" -> "$existing;$value"
                else -> value
            }
        }
        return result
    }
}
