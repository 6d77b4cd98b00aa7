// Stand-in for the platform's editor factory: the editors made for documents, until released.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList

open class EditorFactory {
  private val editors = CopyOnWriteArrayList<Editor>()

  val allEditors: Array<Editor> get() = editors.toTypedArray()

  fun createDocument(text: CharSequence): Document = DocumentImpl(text)

  fun createEditor(document: Document, project: Project? = null, file: VirtualFile? = null): Editor =
    EditorImpl(document, project, file).also { editors += it }

  fun releaseEditor(editor: Editor) {
    editors -= editor
    (editor as? EditorImpl)?.release()
  }

  fun getEditors(document: Document): Array<Editor> = editors.filter { it.document === document }.toTypedArray()

  /** Where listeners of every document are added. */
  val eventMulticaster: EditorEventMulticaster = EditorEventMulticaster()

  companion object {
    private val factory = EditorFactory()
    @JvmStatic fun getInstance(): EditorFactory = factory
  }
}

/** Where listeners of every document's changes register; no change is multicast here. */
class EditorEventMulticaster {
  fun addDocumentListener(listener: com.intellij.openapi.editor.event.DocumentListener, parentDisposable: com.intellij.openapi.Disposable) {}
}
