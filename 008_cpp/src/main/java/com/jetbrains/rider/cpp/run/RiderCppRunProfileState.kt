package com.jetbrains.rider.cpp.run

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ProgramRunner

class RiderCppRunProfileState(
    val innerState: RunProfileState?,
    val configuration: String?,
    val platform: String?,
    val launchProfileId: String
) : RunProfileState {
    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult? =
        (innerState ?: throw ExecutionException("Launch profile '$launchProfileId' cannot run $configuration|$platform")).execute(executor, runner)
}
