// Stand-in for the platform's Expirable: something that can tell it is no longer wanted.
package com.intellij.openapi.util

fun interface Expirable {
  fun isExpired(): Boolean
}
