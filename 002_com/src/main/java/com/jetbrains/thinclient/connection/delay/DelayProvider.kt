package com.jetbrains.thinclient.connection.delay

/** A wait before the next attempt, in milliseconds. */
@JvmInline
value class RetryDelay(val value: Long)

object DelayProvider {
  private const val INITIAL_MS = 500L
  private const val MAX_MS = 10_000L
  private var next = INITIAL_MS

  @Synchronized fun nextDelay(): RetryDelay {
    val delay = next
    next = minOf(next * 2, MAX_MS)
    return RetryDelay(delay)
  }

  @Synchronized fun reset() { next = INITIAL_MS }
}
