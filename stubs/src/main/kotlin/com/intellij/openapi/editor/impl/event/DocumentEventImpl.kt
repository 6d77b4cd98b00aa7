// Stand-in for the platform's document event: the changed range narrowed to what differs, and the range first asked for.
package com.intellij.openapi.editor.impl.event

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent

class DocumentEventImpl(
  document: Document,
  override val offset: Int,
  override val oldFragment: CharSequence,
  override val newFragment: CharSequence,
  oldTimeStamp: Long,
  override val isWholeTextReplaced: Boolean,
  val initialStartOffset: Int,
  val initialOldLength: Int,
  override val moveOffset: Int = offset,
) : DocumentEvent(document)
