// Stand-in for the platform's consumer callback.
package com.intellij.util

fun interface Consumer<T> {
  fun consume(t: T)
}
