// Stand-in for the protocol UI's helper that splits a rich text into its main part and its gray suffix.
package com.jetbrains.rd.ui

import com.intellij.ui.SimpleTextAttributes
import com.jetbrains.rd.ui.util.RichText

/** The text before the first gray run, and the rest. */
fun RichText.splitByGrayColor(): Pair<String, String> {
  val gray = SimpleTextAttributes.GRAY_ATTRIBUTES.fgColor
  val firstGray = parts.indexOfFirst { it.attributes.fgColor != null && it.attributes.fgColor == gray }
  if (firstGray < 0) return toString() to ""
  return parts.take(firstGray).joinToString("") { it.text } to parts.drop(firstGray).joinToString("") { it.text }
}
