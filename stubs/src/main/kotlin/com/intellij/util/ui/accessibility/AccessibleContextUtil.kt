// Stand-in for the platform's accessibility helpers.
package com.intellij.util.ui.accessibility

object AccessibleContextUtil {
  @JvmStatic fun combineAccessibleStrings(first: String?, separator: String, second: String?): String? = when {
    first.isNullOrEmpty() -> second
    second.isNullOrEmpty() -> first
    else -> first + separator + second
  }
}
