package com.jetbrains.rdclient.requests

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.rdclient.document.FrontendDocumentHost

/**
 * The editors of a session whose documents are kept in step with the backend, each by the file it
 * shows; recovery resends their text.
 */
class EditorNamesManager(private val session: ClientAppSession) {
  inner class NamedEditor(val myEditor: EditorState, val virtualFile: VirtualFile) {
    fun reinit(type: ActionType) {
      FrontendDocumentHost.getInstance(session).getSynchronizer(myEditor.myDocument)?.sendInitialTextChange()
    }

    fun executeAndFlush(type: ActionType, action: NamedEditor.() -> Unit) {
      CommandProcessor.getInstance().executeCommand(myEditor.editor.project, { action() }, type.name, null)
    }
  }

  class EditorState(val editor: Editor) {
    val myDocument: Document get() = editor.document
  }

  fun getAllEditors(): List<NamedEditor> {
    val host = FrontendDocumentHost.getInstance(session)
    return EditorFactory.getInstance().allEditors.filter { host.getSynchronizer(it.document) != null }.map { editor ->
      NamedEditor(EditorState(editor), FileDocumentManager.getInstance().getFile(editor.document) ?: editor.virtualFile ?: LightVirtualFile("untitled"))
    }
  }
}
