// Stand-in for the platform's Disposable.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
