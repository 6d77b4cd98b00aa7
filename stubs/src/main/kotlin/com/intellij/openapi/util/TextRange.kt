// Stand-in for the platform's text ranges.
package com.intellij.openapi.util

open class TextRange(val startOffset: Int, val endOffset: Int) {
  val length: Int get() = endOffset - startOffset
  val isEmpty: Boolean get() = startOffset >= endOffset
  fun contains(offset: Int): Boolean = offset in startOffset until endOffset
  fun containsOffset(offset: Int): Boolean = offset in startOffset..endOffset
  fun substring(s: String): String = s.substring(startOffset, endOffset)
  fun shiftRight(delta: Int): TextRange = if (delta == 0) this else TextRange(startOffset + delta, endOffset + delta)
  fun intersects(other: TextRange): Boolean = maxOf(startOffset, other.startOffset) <= minOf(endOffset, other.endOffset)
  /** The common part of the two ranges, or null when they do not meet. */
  fun intersection(other: TextRange): TextRange? =
    if (intersects(other)) TextRange(maxOf(startOffset, other.startOffset), minOf(endOffset, other.endOffset)) else null
  override fun equals(other: Any?): Boolean = other is TextRange && other.startOffset == startOffset && other.endOffset == endOffset
  override fun hashCode(): Int = startOffset * 31 + endOffset
  override fun toString(): String = "($startOffset,$endOffset)"

  interface Segment {
    val startOffset: Int
    val endOffset: Int
  }

  companion object {
    @JvmStatic fun create(startOffset: Int, endOffset: Int): TextRange = TextRange(startOffset, endOffset)
    @JvmStatic fun create(segment: Segment): TextRange = TextRange(segment.startOffset, segment.endOffset)
    @JvmStatic fun from(offset: Int, length: Int): TextRange = TextRange(offset, offset + length)
  }
}
