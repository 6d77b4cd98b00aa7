// Stand-in for the platform's provider of code editors: a text editor over the file's document.
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

open class PsiAwareTextEditorProvider : FileEditorProvider {
  override fun getEditorTypeId(): String = "text-editor"

  override fun accept(project: Project, file: VirtualFile): Boolean = !file.isDirectory && file.isValid

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    val document = FileDocumentManager.getInstance().getDocument(file) ?: error("no document for $file")
    val editor = EditorFactory.getInstance().createEditor(document, project, file)
    return TextEditorProvider.getInstance().getTextEditor(editor)
  }
}
