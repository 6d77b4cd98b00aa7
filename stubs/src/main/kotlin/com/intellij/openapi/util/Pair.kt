// Stand-in for the platform's pair of two values.
package com.intellij.openapi.util

open class Pair<A, B>(@JvmField val first: A, @JvmField val second: B) {
  override fun equals(other: Any?): Boolean = other is Pair<*, *> && first == other.first && second == other.second
  override fun hashCode(): Int = (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)
  override fun toString(): String = "<$first,$second>"

  companion object {
    @JvmStatic fun <A, B> create(first: A, second: B): Pair<A, B> = Pair(first, second)
  }
}
