package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.CantRunException
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.showRunContent
import com.intellij.execution.ui.RunContentDescriptor
import com.jetbrains.rider.cpp.run.RiderCppRunProfileState
import com.jetbrains.rider.run.RiderAsyncProgramRunner

/**
 * Debugs a C++ project: the state is the [RiderCppRunProfileState] that its launch profile made.
 * The C++ run configuration that the host offers it is not in this tree, so it is not registered.
 */
class RiderCppDebugRunner : RiderAsyncProgramRunner<RunnerSettings>() {
  override suspend fun executeAsync(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor? {
    val cppState = state as? RiderCppRunProfileState ?: throw CantRunException("Not a C++ debug run: ${state::class.java.name}")
    return showRunContent(cppState.execute(environment.executor, this), environment)
  }

  override fun canRun(executorId: String, profile: RunProfile): Boolean = executorId == DefaultDebugExecutor.EXECUTOR_ID
}
