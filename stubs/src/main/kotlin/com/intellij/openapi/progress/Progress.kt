// Stand-in for the platform's progress helpers: cancellation of work, non-cancellable sections, and blocking code run from coroutines.
package com.intellij.openapi.progress

/** Thrown when the work was cancelled. */
open class ProcessCanceledException(cause: Throwable? = null) : RuntimeException(cause)

object Cancellation {
  private val nonCancellable = ThreadLocal<Boolean>()
  @JvmStatic fun <T> executeInNonCancelableSection(action: () -> T): T {
    val previous = nonCancellable.get()
    nonCancellable.set(true)
    try { return action() } finally { nonCancellable.set(previous) }
  }
}

/** Runs blocking code from a coroutine; this host runs it in place. */
suspend fun <T> coroutineToIndicator(action: () -> T): T = action()

/** Runs blocking code from a coroutine, so that it sees the coroutine's cancellation (here: runs it as it is). */
suspend fun <T> blockingContext(action: () -> T): T = action()
