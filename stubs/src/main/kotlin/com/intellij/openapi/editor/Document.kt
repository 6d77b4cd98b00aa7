// Stand-in for the platform's documents: editable text with a modification stamp and listeners told of every change.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolder

interface Document : UserDataHolder {
  val text: String
  val charsSequence: CharSequence get() = text
  val textLength: Int
  val modificationStamp: Long
  val isWritable: Boolean
  val lineCount: Int get() = text.count { it == '\n' } + 1
  fun getText(range: TextRange): String = range.substring(text)
  fun setText(text: CharSequence)
  fun insertString(offset: Int, s: CharSequence)
  fun deleteString(startOffset: Int, endOffset: Int)
  fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence)
  fun setReadOnly(readOnly: Boolean)
  fun addDocumentListener(listener: DocumentListener)
  fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable)
  fun getLineNumber(offset: Int): Int = text.substring(0, offset.coerceAtMost(textLength)).count { it == '\n' }
  fun getLineStartOffset(line: Int): Int = if (line == 0) 0 else text.split('\n').take(line).sumOf { it.length + 1 }
  fun getLineEndOffset(line: Int): Int = getLineStartOffset(line) + text.split('\n').getOrElse(line) { "" }.length
  /** A range of the document that moves with edits before it (the stand-in keeps the offsets as given). */
  fun createRangeMarker(startOffset: Int, endOffset: Int): RangeMarker = RangeMarker(this, startOffset, endOffset)
}

/** A range of a document. */
class RangeMarker(val document: Document, val startOffset: Int, val endOffset: Int) {
  val textRange: TextRange get() = TextRange(startOffset, endOffset)
  val isValid: Boolean get() = endOffset <= document.textLength
}
