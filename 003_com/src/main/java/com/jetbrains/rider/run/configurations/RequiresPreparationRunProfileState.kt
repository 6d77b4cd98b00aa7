package com.jetbrains.rider.run.configurations

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

interface RequiresPreparationRunProfileState : RunProfileState {
    suspend fun prepareExecution(environment: ExecutionEnvironment) {}

    fun prepareExecutionAsync(environment: ExecutionEnvironment): Promise<Unit> {
        val promise = AsyncPromise<Unit>()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                prepareExecution(environment)
                promise.setResult(Unit)
            }
            catch (e: Throwable) {
                promise.setError(e)
            }
        }
        return promise
    }
}
