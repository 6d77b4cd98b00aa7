// Stand-in for the platform's predicate.
package com.intellij.openapi.util

fun interface Condition<T> {
  fun value(t: T): Boolean
}
