// Stand-in for the platform's mutable holders.
package com.intellij.openapi.util

class Ref<T>(private var value: T? = null) {
  val isNull: Boolean get() = value == null
  fun get(): T = value as T
  fun set(value: T?) { this.value = value }

  class IntRef(@JvmField var element: Int = 0)

  companion object {
    @JvmStatic fun <T> create(): Ref<T> = Ref()
    @JvmStatic fun <T> create(value: T?): Ref<T> = Ref(value)
  }
}
