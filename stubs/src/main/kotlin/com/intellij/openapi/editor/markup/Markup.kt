// Stand-in for the platform's markup: highlighters over document ranges, with text attributes.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.Color

enum class EffectType { WAVE_UNDERSCORE, ROUNDED_BOX }

enum class HighlighterTargetArea { EXACT_RANGE, LINES_IN_RANGE }

open class TextAttributes(foregroundColor: Color? = null, var backgroundColor: Color? = null) {
  fun withAdditionalEffect(type: EffectType, color: Color?) {}
}

interface RangeHighlighter : TextRange.Segment, com.intellij.openapi.util.UserDataHolder {
  val document: Document
  val layer: Int
  val targetArea: HighlighterTargetArea
  val textRange: TextRange get() = TextRange(startOffset, endOffset)
  val isValid: Boolean
}

class MarkupModel(val document: Document) {
  fun addRangeHighlighter(startOffset: Int, endOffset: Int, layer: Int, attributes: TextAttributes?, area: HighlighterTargetArea): RangeHighlighter =
    RangeHighlighterEx(document, startOffset, endOffset, layer, attributes, area)
  fun removeHighlighter(highlighter: RangeHighlighter) {}
}
