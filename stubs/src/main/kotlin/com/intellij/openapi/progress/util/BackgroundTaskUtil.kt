// Stand-in for the platform's helpers that run work on a background thread.
package com.intellij.openapi.progress.util

import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

object BackgroundTaskUtil {
  /** Runs [task] in the background; when it takes longer than [timeoutMs] its indicator is cancelled and the result is null. */
  @JvmStatic fun <T> tryComputeFast(task: (ProgressIndicator) -> T, timeoutMs: Long): T? {
    val indicator = EmptyProgressIndicator()
    val future = CompletableFuture.supplyAsync { task(indicator) }
    return try {
      future.get(timeoutMs, TimeUnit.MILLISECONDS)
    }
    catch (e: java.util.concurrent.TimeoutException) {
      indicator.cancel()
      null
    }
  }
}
