// Stand-in for the platform's file editors: editors of a file, grouped in composites that a manager opens in windows.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import javax.swing.JComponent

interface FileEditor : UserDataHolder, Disposable {
  val component: JComponent
  val name: String
  val file: VirtualFile?
  val isValid: Boolean get() = true
  override fun dispose() {}
}

interface TextEditor : FileEditor {
  val editor: Editor
}

/** A provider that may make its editor off the event thread. */
interface AsyncFileEditorProvider : FileEditorProvider {
  suspend fun createFileEditor(project: Project, file: VirtualFile, document: Document?, editorCoroutineScope: kotlinx.coroutines.CoroutineScope): FileEditor =
    createEditor(project, file)
}

/** What an editor keeps of its view between sessions; the base state keeps nothing. */
interface FileEditorState {
  fun canBeMergedWith(otherState: FileEditorState, level: FileEditorStateLevel): Boolean = false

  companion object {
    @JvmField val INSTANCE: FileEditorState = object : FileEditorState {}
  }
}

enum class FileEditorStateLevel

enum class FileEditorPolicy { NONE, HIDE_DEFAULT_EDITOR }

interface FileEditorComposite {
  val file: VirtualFile
  val allEditors: List<FileEditor>
}

abstract class FileEditorManager {
  abstract val project: Project
  abstract val selectedEditor: FileEditor?
  abstract fun closeFile(file: VirtualFile)
  abstract fun getAllEditors(file: VirtualFile): Array<FileEditor>
  /** The editors shown now (the selected one here). */
  open val selectedEditors: Array<FileEditor> get() = listOfNotNull(selectedEditor).toTypedArray()
  /** The text editor shown now, if the selected editor is one. */
  open val selectedTextEditor: com.intellij.openapi.editor.Editor? get() = (selectedEditor as? TextEditor)?.editor
  /** The files that have an editor open. */
  open val openFiles: Array<VirtualFile> get() = emptyArray()
  open fun isFileOpen(file: VirtualFile): Boolean = file in openFiles
  /** Opens [file] in an editor (focusing it when asked) and answers the editors it got; none here by default. */
  open fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> = emptyArray()

  companion object {
    private val managers = java.util.concurrent.ConcurrentHashMap<Project, FileEditorManager>()
    /** The project's registered FileEditorManager service, else a plain manager of its own. */
    @JvmStatic fun getInstance(project: Project): FileEditorManager =
      project.getService(FileEditorManager::class.java) ?: managers.getOrPut(project) { FileEditorManagerImpl(project) }
  }
}

class FileEditorManagerEvent(
  val manager: FileEditorManager,
  oldFile: VirtualFile?,
  val oldEditor: FileEditor?,
  val newFile: VirtualFile?,
  val newEditor: FileEditor?,
)

interface FileEditorManagerListener : java.util.EventListener {
  fun selectionChanged(event: FileEditorManagerEvent) {}

  companion object {
    @JvmField val FILE_EDITOR_MANAGER: Topic<FileEditorManagerListener> = Topic("FileEditorManagerListener", FileEditorManagerListener::class.java)
  }
}

/** The documents of files: one per file, read from it on first use. */
open class FileDocumentManager {
  private val documents = java.util.concurrent.ConcurrentHashMap<VirtualFile, Document>()

  fun getDocument(file: VirtualFile): Document? = if (file.isDirectory) null
    else documents.getOrPut(file) { DocumentImpl(String(file.contentsToByteArray(), Charsets.UTF_8)) }

  fun getFile(document: Document): VirtualFile? = documents.entries.firstOrNull { it.value === document }?.key

  fun getCachedDocument(file: VirtualFile): Document? = documents[file]

  /** Writes each document whose text differs from its file's back into the file (files of the local file system). */
  fun saveAllDocuments() {
    // a document whose folder is gone (a closed project's) has nowhere to go
    for ((file, document) in documents) if ((file as? com.intellij.openapi.vfs.LocalVirtualFile)?.file?.parentFile?.isDirectory != false) saveDocument(document, file)
  }

  fun saveDocument(document: Document) {
    getFile(document)?.let { saveDocument(document, it) }
  }

  private fun saveDocument(document: Document, file: VirtualFile) {
    val local = (file as? com.intellij.openapi.vfs.LocalVirtualFile)?.file ?: return
    if (!local.isFile || local.readText() != document.text) local.writeText(document.text)
  }

  companion object {
    private val manager = FileDocumentManager()
    @JvmStatic fun getInstance(): FileDocumentManager = manager
  }
}
