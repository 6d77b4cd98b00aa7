package com.jetbrains.rider.debugger.multiPlatform.mac.runners

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.jetbrains.rider.debugger.DotNetDebugRunner
import com.jetbrains.rider.debugger.DotNetRunnerBase
import com.jetbrains.rider.run.RiderAsyncProgramRunner

/** Runs the macOS app configurations (none of the loaded parts declares one, so it accepts none). */
class MacProgramRunner : RiderAsyncProgramRunner<RunnerSettings?>(), DotNetRunnerBase {
    override fun getRunnerId(): String = "MacProgramRunner"
    override fun canRun(executorId: String, profile: RunProfile): Boolean = false
    override suspend fun executeAsync(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor? =
        state.execute(environment.executor, this)?.let { RunContentDescriptor(it.executionConsole, it.processHandler, it.executionConsole.component, environment.runProfile.name) }
}

/** Debugs the macOS app configurations (none of the loaded parts declares one, so it accepts none). */
class MacDebugRunner : DotNetDebugRunner() {
    override fun getRunnerId(): String = "MacDebugRunner"
    override fun canRun(executorId: String, profile: RunProfile): Boolean = false
}
