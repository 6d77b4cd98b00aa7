// Stand-in for the platform's runnable that may throw a checked exception.
package com.intellij.util

fun interface ThrowableRunnable<E : Throwable> {
  fun run()
}
