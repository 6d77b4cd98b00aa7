// Stand-in for the platform's string helpers.
package com.intellij.openapi.util.text

object Strings {
  @JvmStatic fun toLowerCase(s: String): String = s.lowercase()
}
