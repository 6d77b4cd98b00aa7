// Stand-in for the platform's file editor manager: the composites open in its windows, and the selection the listeners hear of.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.impl.text.PsiAwareTextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile

class FileEditorOpenOptions(val requestFocus: Boolean = false, val selectAsCurrent: Boolean = true, val pin: Boolean = false)

open class FileEditorManagerImpl(override val project: Project) : FileEditorManager() {
  enum class OpenMode { NEW_WINDOW, RIGHT_SPLIT, DEFAULT }

  val windows: MutableList<EditorWindow> = java.util.concurrent.CopyOnWriteArrayList(listOf(EditorWindow()))
  private var selected: EditorComposite? = null

  override val selectedEditor: FileEditor? get() = selected?.selectedEditor
  override val openFiles: Array<VirtualFile> get() = windows.flatMap { it.composites() }.map { it.file }.distinct().toTypedArray()

  fun getAllComposites(file: VirtualFile): List<EditorComposite> = windows.flatMap { it.composites() }.filter { it.file == file }

  override fun getAllEditors(file: VirtualFile): Array<FileEditor> = getAllComposites(file).flatMap { it.allEditors }.toTypedArray()

  /** Opens (or selects) the file's composite in the window given, or the first. */
  open fun openFile(file: VirtualFile, window: EditorWindow?, options: FileEditorOpenOptions): EditorComposite {
    val composite = getAllComposites(file).firstOrNull() ?: error("No editors for $file")
    if (options.selectAsCurrent) select(composite)
    return composite
  }

  /** Selects the file's open composite, else opens one in the first window with the editors of the registered providers that accept the file (the text editor when none does). */
  override fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> {
    val composite = getAllComposites(file).firstOrNull() ?: EditorComposite(file, emptyList()).also { composite ->
      FileEditorProvider.EP_FILE_EDITOR_PROVIDER.extensionList.filter { it.accept(project, file) }.ifEmpty { listOf(PsiAwareTextEditorProvider()) }
        .forEach { composite.addEditor(it.createEditor(project, file), it) }
      windows.first().add(composite)
    }
    select(composite)
    return composite.allEditors.toTypedArray()
  }

  /** Adds a composite to a window and selects it, telling the listeners. */
  protected fun addComposite(composite: EditorComposite, window: EditorWindow, select: Boolean) {
    window.add(composite)
    if (select) select(composite)
  }

  protected fun select(composite: EditorComposite?) {
    val old = selected
    if (old === composite) return
    selected = composite
    project.messageBus.syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER)
      .selectionChanged(FileEditorManagerEvent(this, old?.file, old?.selectedEditor, composite?.file, composite?.selectedEditor))
  }

  fun closeFile(composite: EditorComposite) {
    windows.forEach { it.remove(composite) }
    if (selected === composite) select(windows.flatMap { it.composites() }.firstOrNull())
    Disposer.dispose(composite)
  }

  fun closeFile(file: VirtualFile, moveFocus: Boolean, closeAllCopies: Boolean) {
    getAllComposites(file).let { if (closeAllCopies) it else it.take(1) }.forEach { closeFile(it) }
  }

  override fun closeFile(file: VirtualFile) = closeFile(file, true, false)
}
