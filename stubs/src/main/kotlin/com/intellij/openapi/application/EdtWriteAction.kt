// Stand-in for the platform's suspending write action on the UI thread.
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs [action] as a write action on the UI thread and returns its result. */
suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.EDT) {
  var result: Result<T>? = null
  ApplicationManager.getApplication().runWriteAction { result = runCatching(action) }
  result!!.getOrThrow()
}
