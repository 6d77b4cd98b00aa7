// Stand-in for the platform's document events and listeners.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Document

abstract class DocumentEvent(val document: Document) {
  abstract val offset: Int
  abstract val oldFragment: CharSequence
  abstract val newFragment: CharSequence
  abstract val moveOffset: Int
  abstract val isWholeTextReplaced: Boolean
  val oldLength: Int get() = oldFragment.length
  val newLength: Int get() = newFragment.length
}

interface DocumentListener : java.util.EventListener {
  fun beforeDocumentChange(event: DocumentEvent) {}
  fun documentChanged(event: DocumentEvent) {}
}
