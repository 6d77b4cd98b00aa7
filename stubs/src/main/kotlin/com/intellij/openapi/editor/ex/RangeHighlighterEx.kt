// Stand-in for the platform's range highlighter implementation.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.util.UserDataHolderBase

open class RangeHighlighterEx(
  override val document: Document,
  override val startOffset: Int,
  override val endOffset: Int,
  override val layer: Int,
  textAttributes: TextAttributes?,
  override val targetArea: HighlighterTargetArea = HighlighterTargetArea.EXACT_RANGE,
) : UserDataHolderBase(), RangeHighlighter {
  override var isValid: Boolean = true
  override fun toString(): String = "RangeHighlighter($startOffset,$endOffset)"
}
