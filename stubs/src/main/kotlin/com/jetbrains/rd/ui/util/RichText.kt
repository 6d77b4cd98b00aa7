// Stand-in for the protocol UI's rich text: runs of text, each with its text attributes.
package com.jetbrains.rd.ui.util

import com.intellij.ui.SimpleTextAttributes

class RichText(text: String = "") {
  class Part(val text: String, val attributes: SimpleTextAttributes)

  val parts = ArrayList<Part>()

  init {
    if (text.isNotEmpty()) parts += Part(text, SimpleTextAttributes.REGULAR_ATTRIBUTES)
  }

  fun append(text: String, attributes: SimpleTextAttributes): RichText {
    parts += Part(text, attributes)
    return this
  }

  override fun toString(): String = parts.joinToString("") { it.text }
}
