// Stand-in for the protocol framework's tasks: the pending answer to a call.
package com.jetbrains.rd.framework

import java.util.concurrent.CompletableFuture

interface IRdTask<T> {
  val future: CompletableFuture<T>
  /** The outcome once the task completes; no value while it is pending. */
  val result: com.jetbrains.rd.util.reactive.IOptPropertyView<RdTaskResult<T>>
}

class RdTask<T> : IRdTask<T> {
  override val future = CompletableFuture<T>()
  override val result = com.jetbrains.rd.util.reactive.OptProperty<RdTaskResult<T>>().also { p ->
    future.whenComplete { v, e ->
      p.set(when (e) {
        null -> RdTaskResult.Success(v)
        is java.util.concurrent.CancellationException -> RdTaskResult.Cancelled()
        else -> RdTaskResult.Fault(e)
      })
    }
  }
  fun set(value: T) { future.complete(value) }

  companion object {
    @JvmStatic fun <T> fromResult(value: T): RdTask<T> = RdTask<T>().also { it.set(value) }
  }
  fun setException(e: Throwable) { future.completeExceptionally(e) }
  fun cancel() { future.cancel(false) }
}

/** Waits up to [timeoutMs] for the task; true when it has completed. */
fun <T> IRdTask<T>.wait(timeoutMs: Long, pump: () -> Unit): Boolean {
  val deadline = System.currentTimeMillis() + timeoutMs
  while (!future.isDone && System.currentTimeMillis() < deadline) {
    pump()
    runCatching { future.get(minOf(10L, maxOf(1L, deadline - System.currentTimeMillis())), java.util.concurrent.TimeUnit.MILLISECONDS) }
  }
  return future.isDone
}
