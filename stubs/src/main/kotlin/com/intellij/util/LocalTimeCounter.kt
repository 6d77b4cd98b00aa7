// Stand-in for the platform's modification counter.
package com.intellij.util

object LocalTimeCounter {
  private val counter = java.util.concurrent.atomic.AtomicLong()
  @JvmStatic fun currentTime(): Long = counter.incrementAndGet()
}
