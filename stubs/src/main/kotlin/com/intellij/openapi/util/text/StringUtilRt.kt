// Stand-in for the platform's basic string helpers.
package com.intellij.openapi.util.text

object StringUtilRt {
  /** The text with every line break (\r\n, \r, \n) made [newSeparator]. */
  @JvmStatic @JvmOverloads fun convertLineSeparators(text: String, newSeparator: String = "\n"): String =
    text.replace(Regex("\r\n|\r|\n"), Regex.escapeReplacement(newSeparator))
}
