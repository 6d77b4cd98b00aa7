// Stand-in for the protocol framework's spin wait: polls a condition until it holds or the time is up.
package com.jetbrains.rd.util.threading

object SpinWait {
  fun spinUntil(timeoutMs: Long, condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
      if (System.currentTimeMillis() >= deadline) return false
      Thread.onSpinWait()
    }
    return true
  }
}
