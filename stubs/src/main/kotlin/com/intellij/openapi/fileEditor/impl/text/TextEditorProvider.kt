// Stand-in for the platform's text editor provider: the text editor that wraps an editor.
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent

open class TextEditorProvider {
  /** The text editor of the editor, made once and kept on it. */
  fun getTextEditor(editor: Editor): TextEditor = synchronized(editor) {
    editor.getUserData(KEY) ?: PlainTextEditor(editor).also { editor.putUserData(KEY, it) }
  }

  private class PlainTextEditor(override val editor: Editor) : UserDataHolderBase(), TextEditor {
    override val component: JComponent get() = editor.component
    override val name: String get() = "Text"
    override val file: VirtualFile? get() = editor.virtualFile
  }

  companion object {
    private val KEY = Key.create<TextEditor>("TextEditorProvider.textEditor")
    private val provider = TextEditorProvider()
    @JvmStatic fun getInstance(): TextEditorProvider = provider
  }
}

/** Runs the action once the editor is loaded; this host's editors are loaded when made. */
suspend fun performWhenLoaded(editor: TextEditor, action: () -> Unit) = action()
