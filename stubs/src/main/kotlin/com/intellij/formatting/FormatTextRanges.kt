// Stand-in for the platform's set of text ranges a formatter works on.
package com.intellij.formatting

import com.intellij.openapi.util.TextRange

class FormatTextRanges(range: TextRange, processHeadingWhitespace: Boolean) {
  val ranges: MutableList<TextRange> = mutableListOf(range)
}
