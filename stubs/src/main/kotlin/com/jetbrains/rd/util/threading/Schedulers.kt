// Stand-in for the protocol framework's bridge from coroutine dispatchers to its schedulers.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.reactive.IScheduler
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.EmptyCoroutineContext

/** A scheduler that queues its actions on this dispatcher. */
val CoroutineDispatcher.asRdScheduler: IScheduler
  @JvmName("asRdSchedulerProperty") get() = getAsRdScheduler()

/** A scheduler that queues its actions on this executor. */
val java.util.concurrent.Executor.asRdScheduler: IScheduler
  @JvmName("executorAsRdScheduler") get() {
    val executor = this
    return object : IScheduler {
      override val isActive: Boolean get() = false
      override fun queue(action: () -> Unit) = executor.execute(action)
    }
  }

fun CoroutineDispatcher.getAsRdScheduler(): IScheduler {
  val dispatcher = this
  return object : IScheduler {
    override val isActive: Boolean get() = false
    override fun queue(action: () -> Unit) = dispatcher.dispatch(EmptyCoroutineContext, Runnable(action))
  }
}
