// Stand-in for the platform's markup: highlighters over document ranges, with text attributes.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import java.awt.Color

enum class EffectType { LINE_UNDERSCORE, WAVE_UNDERSCORE, BOXED, ROUNDED_BOX, STRIKEOUT, BOLD_DOTTED_LINE, SEARCH_MATCH }

enum class HighlighterTargetArea { EXACT_RANGE, LINES_IN_RANGE }

open class TextAttributes(var foregroundColor: Color? = null, var backgroundColor: Color? = null) {
  val additionalEffects = LinkedHashMap<EffectType, Color>()
  fun withAdditionalEffect(type: EffectType, color: Color?) { if (color != null) additionalEffects[type] = color }
}

interface RangeHighlighter : TextRange.Segment, com.intellij.openapi.util.UserDataHolder {
  val document: Document
  val layer: Int
  val textAttributes: TextAttributes?
  val targetArea: HighlighterTargetArea
  val textRange: TextRange get() = TextRange(startOffset, endOffset)
  val isValid: Boolean
}

class MarkupModel(val document: Document) {
  val allHighlighters = java.util.concurrent.CopyOnWriteArrayList<RangeHighlighter>()
  fun addRangeHighlighter(startOffset: Int, endOffset: Int, layer: Int, attributes: TextAttributes?, area: HighlighterTargetArea): RangeHighlighter =
    RangeHighlighterEx(document, startOffset, endOffset, layer, attributes, area).also { allHighlighters += it }
  fun removeHighlighter(highlighter: RangeHighlighter) { allHighlighters -= highlighter }
}
