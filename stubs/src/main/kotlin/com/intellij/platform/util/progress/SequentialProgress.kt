// Stand-in for the platform's step-by-step progress reporting: each step's text is printed as it starts.
package com.intellij.platform.util.progress

class SequentialProgressReporter(val size: Int) {
  var done: Int = 0
    private set
  fun <T> itemStep(text: String?, action: () -> T): T {
    println("[progress ${done + 1}/$size] ${text ?: ""}")
    try { return action() } finally { done++ }
  }

  /** Runs [action] as a step of [stepSize] of the [size] units. */
  suspend fun <T> sizedStep(stepSize: Int, action: suspend () -> T): T {
    try { return action() } finally { done = (done + stepSize).coerceAtMost(size) }
  }
}

suspend fun <T> withSequentialProgress(size: Int, action: suspend (SequentialProgressReporter) -> T): T = action(SequentialProgressReporter(size))

suspend fun <T> reportSequentialProgress(size: Int, action: suspend (SequentialProgressReporter) -> T): T = action(SequentialProgressReporter(size))
