// Stand-in for the platform's read and write-intent actions: this host has no read-write lock, so the action runs in place.
package com.intellij.openapi.application

suspend fun <T> readAction(action: () -> T): T = action()

suspend fun <T> writeIntentReadAction(action: () -> T): T = action()

object WriteIntentReadAction {
  @JvmStatic fun run(action: Runnable) = action.run()
  @JvmStatic fun <T, E : Throwable> compute(action: () -> T): T = action()
  @JvmStatic fun <T, E : Throwable> compute(action: com.intellij.openapi.util.ThrowableComputable<T, E>): T = action.compute()
}

/** Runs [action] with read access (at once here). */
fun <T> runReadAction(action: () -> T): T = action()

/** Runs [action] with write access (at once here). */
fun <T> runWriteAction(action: () -> T): T = action()

object ReadAction {
  @JvmStatic fun <T, E : Throwable> compute(action: com.intellij.openapi.util.ThrowableComputable<T, E>): T = action.compute()
  @JvmStatic fun <E : Throwable> run(action: com.intellij.util.ThrowableRunnable<E>) = action.run()
  /** A read action that the real platform restarts after writes; here it runs once, when executed. */
  @JvmStatic fun <T> nonBlocking(task: java.util.concurrent.Callable<T>): NonBlockingReadAction<T> = NonBlockingReadAction(task)
}

class NonBlockingReadAction<T>(private val task: java.util.concurrent.Callable<T>) {
  fun executeSynchronously(): T = task.call()
  fun submit(executor: java.util.concurrent.Executor): java.util.concurrent.CompletableFuture<T> =
    java.util.concurrent.CompletableFuture.supplyAsync({ task.call() }, executor)
}
