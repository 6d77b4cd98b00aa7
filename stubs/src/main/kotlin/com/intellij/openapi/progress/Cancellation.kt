// Stand-in for the platform's cancellation checks from coroutines and indicator-bound blocking runs.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.coroutineContext

/** Throws when the work of the calling thread was cancelled (its progress indicator); usable from blocking code and coroutines alike. */
fun checkCanceled() {
  ProgressManager.checkCanceled()
}

/** Runs [action] blocking, as canceled as [indicator] is. */
fun <T> indicatorRunBlockingCancellable(indicator: ProgressIndicator, action: suspend CoroutineScope.() -> T): T {
  indicator.checkCanceled()
  return runBlocking { action() }
}
