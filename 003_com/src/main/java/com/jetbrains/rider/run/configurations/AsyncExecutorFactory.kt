package com.jetbrains.rider.run.configurations

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Makes the state that starts a configuration for one executor; the work may suspend (builds,
 * runtime look-ups).
 */
interface AsyncExecutorFactory {
    suspend fun create(executorId: String, environment: ExecutionEnvironment, lifetime: Lifetime): RunProfileState?
}

/**
 * The blocking form, for configurations whose states are made at once.
 */
interface IExecutorFactory {
    fun create(executorId: String, environment: ExecutionEnvironment): RunProfileState?
}
