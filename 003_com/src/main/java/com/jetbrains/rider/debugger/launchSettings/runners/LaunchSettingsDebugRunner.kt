/*
 * Debug runner for launch-settings run configurations that picks between a Blazor WebAssembly
 * debug path and the ordinary .NET debug path. canRun accepts only the default debug executor and
 * a LaunchSettingsConfiguration whose canDebug() is true. executeAsync asks BlazorWasmDebugService
 * whether to take the WebAssembly route; otherwise it lets the service check for and report
 * unavailable required plugins, then falls through to executeDotnet. executeDotnet prepares states
 * that require it before delegating to DotNetDebugRunner.
 */
package com.jetbrains.rider.debugger.launchSettings.runners

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.components.service
import com.jetbrains.rider.debugger.DotNetDebugRunner
import com.jetbrains.rider.run.configurations.RequiresPreparationRunProfileState
import com.jetbrains.rider.run.configurations.launchSettings.BlazorWasmDebugService
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsConfiguration
import org.jetbrains.concurrency.await

class LaunchSettingsDebugRunner : DotNetDebugRunner() {

    override fun canRun(executorId: String, runConfiguration: RunProfile): Boolean =
        executorId == DefaultDebugExecutor.EXECUTOR_ID
            && runConfiguration is LaunchSettingsConfiguration
            && runConfiguration.canDebug()

    override suspend fun executeAsync(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor? {
        // The cast throws if the run profile is not a LaunchSettingsConfiguration.
        val runProfile = environment.runProfile as LaunchSettingsConfiguration
        val blazorService = service<BlazorWasmDebugService>()
        if (blazorService.canBlazorWasmDebug(runProfile)) {
            // The service gets this runner and returns a promise, which is awaited so its
            // descriptor becomes this call's result.
            return blazorService.executeBlazorWasmDebug(this, environment, state).await()
        }
        // Reached only when the WebAssembly route was not taken, so the plugin check happens just
        // before ordinary .NET debugging.
        blazorService.checkAndNotifyIfRequiredPluginsUnavailable(runProfile)
        return executeDotnet(environment, state)
    }

    /**
     * Preparation must finish before the base runner starts, because the base runner receives the
     * same state object.
     */
    suspend fun executeDotnet(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor? {
        if (state is RequiresPreparationRunProfileState) {
            state.prepareExecution(environment)
        }
        return super.executeAsync(environment, state)
    }

}
