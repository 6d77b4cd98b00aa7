package com.jetbrains.rider.run

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

/** A program runner whose work is a suspend function; the host gets a promise of its descriptor. */
abstract class RiderAsyncProgramRunner<Settings : RunnerSettings?> : AsyncProgramRunner<Settings>() {
  /** Runners are told apart by their class unless they name themselves. */
  override fun getRunnerId(): String = javaClass.simpleName

  protected abstract suspend fun executeAsync(environment: ExecutionEnvironment, state: RunProfileState): RunContentDescriptor?

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> {
    val promise = AsyncPromise<RunContentDescriptor?>()
    CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
      try {
        promise.setResult(executeAsync(environment, state))
      }
      catch (e: Throwable) {
        promise.setError(e)
      }
    }
    return promise
  }
}
