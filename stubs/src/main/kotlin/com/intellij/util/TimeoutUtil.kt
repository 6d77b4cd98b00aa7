// Stand-in for the platform's timing helpers.
package com.intellij.util

object TimeoutUtil {
  /** Milliseconds since [startNanoTime] (a System.nanoTime() value). */
  @JvmStatic fun getDurationMillis(startNanoTime: Long): Long = (System.nanoTime() - startNanoTime) / 1_000_000
}
