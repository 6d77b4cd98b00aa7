// Stand-in for the platform's promises: a result, an error or a cancellation delivered to handlers, kept in a CompletableFuture.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import java.util.function.Function
import kotlinx.coroutines.future.await

interface Promise<T> {
  enum class State { PENDING, SUCCEEDED, REJECTED }

  val state: State
  fun onSuccess(handler: Consumer<in T>): Promise<T>
  fun onError(handler: Consumer<in Throwable>): Promise<T>
  fun onProcessed(handler: Consumer<in T?>): Promise<T>
  fun <R> then(f: Function<in T, out R>): Promise<R>
  fun blockingGet(timeout: Int, unit: TimeUnit = TimeUnit.MILLISECONDS): T?
}

interface CancellablePromise<T> : Promise<T>, java.util.concurrent.Future<T> {
  fun cancel(): Boolean = cancel(true)
}

open class AsyncPromise<T> : CancellablePromise<T> {
  internal val future = CompletableFuture<T>()

  override val state: Promise.State
    get() = when {
      !future.isDone -> Promise.State.PENDING
      future.isCompletedExceptionally -> Promise.State.REJECTED
      else -> Promise.State.SUCCEEDED
    }

  fun setResult(result: T?): Boolean {
    @Suppress("UNCHECKED_CAST")
    return future.complete(result as T)
  }

  fun setError(error: Throwable): Boolean = future.completeExceptionally(error)

  fun setError(message: String): Boolean = setError(RuntimeException(message))

  override fun cancel(): Boolean = cancel(true)

  override fun cancel(mayInterruptIfRunning: Boolean): Boolean = future.cancel(mayInterruptIfRunning)
  override fun isCancelled(): Boolean = future.isCancelled
  override fun isDone(): Boolean = future.isDone
  override fun get(): T = future.get()
  override fun get(timeout: Long, unit: TimeUnit): T = future.get(timeout, unit)

  /** Called with the result; not after an error or a cancellation. */
  override fun onSuccess(handler: Consumer<in T>): AsyncPromise<T> = apply {
    future.whenComplete { v, e -> if (e == null) handler.accept(v) }
  }

  /** Called with the error; a cancellation comes as a CancellationException. */
  override fun onError(handler: Consumer<in Throwable>): AsyncPromise<T> = apply {
    future.whenComplete { _, e -> cause(e)?.let { handler.accept(it) } }
  }

  override fun onProcessed(handler: Consumer<in T?>): AsyncPromise<T> = apply {
    future.whenComplete { v, _ -> handler.accept(v) }
  }

  override fun <R> then(f: Function<in T, out R>): Promise<R> {
    val next = AsyncPromise<R>()
    future.whenComplete { v, e -> if (e == null) runCatching { f.apply(v) }.fold({ next.setResult(it) }, { next.setError(it) }) else next.setError(cause(e)!!) }
    return next
  }

  override fun blockingGet(timeout: Int, unit: TimeUnit): T? = try {
    future.get(timeout.toLong(), unit)
  } catch (e: ExecutionException) {
    throw e.cause ?: e
  }

  private fun cause(e: Throwable?): Throwable? = if (e is CompletionException && e.cause != null) e.cause else e
}

object Promises {
  @JvmStatic fun <T> resolvedPromise(result: T): Promise<T> = AsyncPromise<T>().also { it.setResult(result) }
  @JvmStatic fun <T> resolvedPromise(): Promise<T?> = AsyncPromise<T?>().also { it.setResult(null) }
  @JvmStatic fun <T> rejectedPromise(error: Throwable): Promise<T> = AsyncPromise<T>().also { it.setError(error) }
  @JvmStatic fun <T> cancelledPromise(): Promise<T> = AsyncPromise<T>().also { it.cancel() }
  @JvmStatic fun <T> rejectedPromise(message: String): Promise<T> = rejectedPromise(RuntimeException(message))
}

/** Suspends until the promise is done; its error is thrown. */
suspend fun <T> Promise<T>.await(): T {
  val f = if (this is AsyncPromise<T>) future else CompletableFuture<T>().also { f ->
    onSuccess { f.complete(it) }
    onError { f.completeExceptionally(it) }
  }
  return f.await()
}
