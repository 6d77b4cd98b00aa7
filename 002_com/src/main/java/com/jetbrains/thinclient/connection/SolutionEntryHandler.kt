/*
 * Passes one map entry's integer key and Solution to syncer.syncSolution when FeatureFlags is
 * enabled, and rethrows any IllegalStateException through unwrap.
 */
package com.jetbrains.thinclient.connection

import com.jetbrains.rd.ide.model.Solution

internal class SolutionEntryHandler(
  private val syncer: SolutionSyncer,
  private val entry: MutableMap.MutableEntry<Int, Solution>,
) {
  suspend operator fun invoke() {
    try {
      if (FeatureFlags.isEnabled()) {
        val id = entry.key
        val solution = entry.value
        syncer.syncSolution(id, solution)
      }
    } catch (e: IllegalStateException) {
      throw unwrap(e)
    }
  }

  /**
   * Hands back the same exception object, so its type and stack trace reach the caller.
   */
  private fun unwrap(e: IllegalStateException): IllegalStateException {
    return e
  }

  private companion object {
    private val errorMessage: String = ""
  }
}
