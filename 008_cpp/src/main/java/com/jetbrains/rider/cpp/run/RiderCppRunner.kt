package com.jetbrains.rider.cpp.run

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.showRunContent
import com.intellij.execution.ui.RunContentDescriptor
import com.jetbrains.rider.run.RiderAsyncProgramRunner

abstract class RiderCppProgramRunner(private val executorId: String) : RiderAsyncProgramRunner<RunnerSettings>() {
    override suspend fun executeAsync(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor? {
        val cppState = state as? RiderCppRunProfileState ?: throw CantRunException("Not a C++ run: ${state::class.java.name}")
        return showRunContent(cppState.execute(environment.executor, this), environment)
    }

    override fun canRun(executorId: String, profile: RunProfile): Boolean = executorId == this.executorId
}

class RiderCppRunner : RiderCppProgramRunner(DefaultRunExecutor.EXECUTOR_ID)
