// Stand-in for the platform's scaled UI value; this host is unscaled.
package com.intellij.ui

open class JBValue(private val value: Int) {
  fun get(): Int = value
  fun getFloat(): Float = value.toFloat()
}
