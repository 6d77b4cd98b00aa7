// Stand-in for the platform's document: replacing a range tells the listeners (by priority) of the part that really changed.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.editor.ex.PrioritizedDocumentListener
import com.intellij.openapi.editor.impl.event.DocumentEventImpl
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.LocalTimeCounter
import java.util.concurrent.CopyOnWriteArrayList

class DocumentImpl(initialText: CharSequence) : UserDataHolderBase(), Document {
  private val buffer = StringBuilder(initialText)
  private val listeners = CopyOnWriteArrayList<DocumentListener>()
  private var readOnly = false

  override val text: String get() = buffer.toString()
  override val textLength: Int get() = buffer.length
  override var modificationStamp: Long = LocalTimeCounter.currentTime()
    private set
  override val isWritable: Boolean get() = !readOnly
  override fun setReadOnly(readOnly: Boolean) { this.readOnly = readOnly }

  override fun setText(text: CharSequence) = change(0, textLength, textLength, text, LocalTimeCounter.currentTime(), true)
  override fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)
  override fun deleteString(startOffset: Int, endOffset: Int) = replaceString(startOffset, endOffset, "")
  override fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) =
    change(startOffset, endOffset, startOffset, s, LocalTimeCounter.currentTime(), false)

  fun replaceString(startOffset: Int, endOffset: Int, moveOffset: Int, s: CharSequence, newModificationStamp: Long, wholeTextReplaced: Boolean) =
    change(startOffset, endOffset, moveOffset, s, newModificationStamp, wholeTextReplaced)

  private fun change(start: Int, end: Int, moveOffset: Int, s: CharSequence, stamp: Long, whole: Boolean) {
    if (readOnly) throw IllegalStateException("document is read-only")
    require(start in 0..end && end <= textLength) { "range ($start,$end) out of the document of length $textLength" }
    val old = buffer.substring(start, end)
    val new = s.toString()
    // Narrow the change to the part that differs, as the platform reports it.
    var prefix = 0
    while (prefix < old.length && prefix < new.length && old[prefix] == new[prefix]) prefix++
    var suffix = 0
    while (suffix < old.length - prefix && suffix < new.length - prefix && old[old.length - 1 - suffix] == new[new.length - 1 - suffix]) suffix++
    val event = DocumentEventImpl(this, start + prefix, old.substring(prefix, old.length - suffix), new.substring(prefix, new.length - suffix),
                                  modificationStamp, whole, start, end - start, if (moveOffset == start) start + prefix else moveOffset)
    val ordered = listeners.sortedBy { (it as? PrioritizedDocumentListener)?.priority ?: Int.MAX_VALUE }
    ordered.forEach { it.beforeDocumentChange(event) }
    buffer.replace(start, end, new)
    modificationStamp = stamp
    ordered.forEach { it.documentChanged(event) }
  }

  override fun addDocumentListener(listener: DocumentListener) { listeners += listener }
  override fun addDocumentListener(listener: DocumentListener, parentDisposable: Disposable) {
    listeners += listener
    Disposer.register(parentDisposable, Disposable { listeners -= listener })
  }
  override fun toString(): String = "DocumentImpl[${textLength} chars]"
}
