/*
 * Enables hot reload for Blazor WebAssembly launch profiles and prepares the process environment
 * for it. `canExecute` requires three things: the host's Blazor WASM hot reload flag is true, the
 * project has one of two WebAssembly NuGet packages installed, and the inherited check passes.
 * `executor` starts a browser refresh host and builds hot reload environment entries from a pipe
 * name and that host's URLs and key. It then chains a new program runner callback in front of the
 * existing one and returns a copy of the profile with the merged environment.
 */
package com.jetbrains.rider.run.configurations.launchSettings

import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.editAndContinue.web.BrowserRefreshAgentManager
import com.jetbrains.rider.hotReload.HotReloadHost
import com.jetbrains.rider.nuget.PackageVersionResolution
import com.jetbrains.rider.nuget.RiderNuGetInstalledPackageCheckerHost
import com.jetbrains.rider.run.configurations.HotReloadEnvironmentBuilder
import com.jetbrains.rider.run.configurations.RiderConfigurationLaunchSettingsExtension
import com.jetbrains.rider.run.configurations.RuntimeHotReloadRunConfigurationInfo
import com.jetbrains.rider.run.configurations.WebHotReloadProgramRunnerCallback

class BlazorWasmHotReloadLaunchSettingsExtension : HotReloadConfigurationLaunchSettingsExtension(),
                                                   RiderConfigurationLaunchSettingsExtension {

    companion object {
        /**
         * NuGet package ids whose presence marks the project as Blazor WASM in `isBlazorWasm`.
         */
        private const val DEV_SERVER_NUGET = "Microsoft.AspNetCore.Components.WebAssembly.DevServer"
        private const val SERVER_NUGET = "Microsoft.AspNetCore.Components.WebAssembly.Server"
    }

    override suspend fun canExecute(lifetime: Lifetime,
                                    hotReloadRunInfo: RuntimeHotReloadRunConfigurationInfo,
                                    profile: LaunchSettingsJson.Profile): Boolean {
        // Comparing to `true` treats an unset or null flag as disabled. The cheap flag check runs
        // first, so the package lookup and the inherited check happen only when it passes.
        return HotReloadHost.getInstance(hotReloadRunInfo.project).blazorWasmHotReloadEnabled.valueOrNull == true &&
               isBlazorWasm(hotReloadRunInfo) &&
               super.canExecute(lifetime, hotReloadRunInfo, profile)
    }

    override suspend fun executor(project: Project,
                                  environment: ExecutionEnvironment,
                                  profile: LaunchSettingsJson.Profile,
                                  hotReloadRunInfo: RuntimeHotReloadRunConfigurationInfo): LaunchSettingsJson.Profile {

        // We are going to attach Hot reload server to browser application. Its configuration will be passed as environment entries
        val pipeName = getPipeName()

        val browserService = BrowserRefreshAgentManager.getInstance(project)
        // The host is bound to the project's lifetime, not to this run. Missing profile variables
        // are passed as an empty map.
        val browserServer = browserService.startHost(hotReloadRunInfo.tfm, profile.environmentVariables ?: emptyMap(), project.lifetime)

        val hotReloadEnvOverrides = HotReloadEnvironmentBuilder()
            .setNamedPipe(pipeName)
            .addDeltaApplier()
            .addBlazorRefreshClient()
            .setBlazorRefreshServerUrls(browserServer.wsUrls, browserServer.serverKey)
            .build()

        // The current `environment.callback` is captured here as the inner callback. That is why
        // the reassignment below must come after this line, or the original callback would be
        // lost.
        val browserCallback = WebHotReloadProgramRunnerCallback(
            project,
            browserServer,
            pipeName,
            callback = environment.callback)

        environment.callback = browserCallback

        // Combines the profile's variables with the hot reload entries. The original profile is
        // left unchanged and a copy carries the result.
        val env = mergeEnvs(profile.environmentVariables ?: emptyMap(), hotReloadEnvOverrides)
        return profile.copy(environmentVariables = env)
    }

    private suspend fun isBlazorWasm(hotReloadRunInfo: RuntimeHotReloadRunConfigurationInfo): Boolean {
        val project = hotReloadRunInfo.project

        val packageCheckerService = RiderNuGetInstalledPackageCheckerHost.getInstance(project)
        // Local helper that fixes the project file path, target framework and exact version
        // resolution, so only the package name varies.
        suspend fun isExactPackageInstalled(packageName: String): Boolean {
            return packageCheckerService.isPackageInstalled(PackageVersionResolution.EXACT,
                                                            hotReloadRunInfo.runnableProject.projectFilePath, packageName,
                                                            tfm = hotReloadRunInfo.tfm)
        }

        // Short-circuits: the Server package is queried only when the DevServer package is not
        // found.
        return isExactPackageInstalled(DEV_SERVER_NUGET) || isExactPackageInstalled(SERVER_NUGET)
    }
}
