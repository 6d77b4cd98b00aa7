// Stand-in for the platform's basic editor actions (new line, tab, delete backward and forward): plain handlers that edit the document at the caret.
package com.intellij.openapi.editor.actions

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

object BasicEditorActions {
  private val handlers: Map<String, () -> EditorActionHandler> = mapOf(
    IdeActions.ACTION_EDITOR_ENTER to { InsertHandler("\n") },
    IdeActions.ACTION_EDITOR_TAB to { InsertHandler("\t") },
    IdeActions.ACTION_EDITOR_BACKSPACE to { DeleteHandler(backward = true) },
    "EditorDelete" to { DeleteHandler(backward = false) },
  )

  /** The platform's editor action of this id, or null when it is not one of them. */
  @JvmStatic fun create(id: String): EditorAction? = handlers[id]?.let { EditorAction(it()) }

  /** Replaces the caret's selection, or inserts at the caret, and moves the caret after the text. */
  private class InsertHandler(val text: String) : EditorActionHandler() {
    override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
      val c = caret ?: editor.caretModel.primaryCaret
      val start = if (c.hasSelection) minOf(c.selectionStart, c.selectionEnd) else c.offset
      if (c.hasSelection) editor.document.deleteString(start, maxOf(c.selectionStart, c.selectionEnd))
      editor.document.insertString(start, text)
      c.moveToOffset(start + text.length)
    }
  }

  /** Deletes the caret's selection, else the character before (or after) the caret. */
  private class DeleteHandler(val backward: Boolean) : EditorActionHandler() {
    override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
      val c = caret ?: editor.caretModel.primaryCaret
      val (start, end) = when {
        c.hasSelection -> minOf(c.selectionStart, c.selectionEnd) to maxOf(c.selectionStart, c.selectionEnd)
        backward -> (c.offset - 1) to c.offset
        else -> c.offset to (c.offset + 1)
      }
      if (start < 0 || end > editor.document.textLength) return
      editor.document.deleteString(start, end)
      c.moveToOffset(start)
    }
  }
}
