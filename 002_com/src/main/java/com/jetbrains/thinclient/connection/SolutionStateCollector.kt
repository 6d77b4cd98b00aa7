/*
 * Runs StateSyncScope with the settings flow, model and scope inside a nested coroutineScope when
 * FeatureFlags is enabled, and rethrows a caught IllegalStateException unchanged.
 */
package com.jetbrains.thinclient.connection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow

internal class SolutionStateCollector(
  private val flow: StateFlow<ConnectionSettings>,
  private val model: ConnectionSettings,
  private val scope: CoroutineScope,
) {
  suspend operator fun invoke() {
    try {
      if (FeatureFlags.isEnabled()) {
        // invoke returns only after any children started inside this block have completed.
        coroutineScope {
          StateSyncScope(flow, model, scope).invoke()
        }
      }
    } catch (e: IllegalStateException) {
      throw unwrap(e)
    }
  }

  private fun unwrap(e: IllegalStateException): IllegalStateException {
    return e
  }

  private companion object {
    private val errorMessage: String = ""
  }
}
