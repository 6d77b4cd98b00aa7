// Stand-in for the protocol framework's optional value.
package com.jetbrains.rd.util

sealed class Maybe<out T> {
  object None : Maybe<Nothing>()
  data class Just<out T>(val value: T) : Maybe<T>()

  val hasValue: Boolean get() = this is Just
  val asNullable: T? get() = (this as? Just)?.value
}
