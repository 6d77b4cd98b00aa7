// Stand-in for the platform's pointer: a way to get an object back later.
package com.intellij.model

interface Pointer<T> {
  fun dereference(): T?
}
