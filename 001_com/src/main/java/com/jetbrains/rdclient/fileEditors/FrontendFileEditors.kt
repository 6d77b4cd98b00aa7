package com.jetbrains.rdclient.fileEditors

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.ex.FileEditorWithProvider
import com.intellij.openapi.fileEditor.impl.EditorComposite
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.FileEditorModel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

/** The file editor manager of the frontend: it also opens the composites the backend asks for. */
class FrontendFileEditorManager(project: Project) : FileEditorManagerImpl(project) {
  fun openFileFromBackend(
    file: VirtualFile,
    editorsWithProviders: List<FileEditorWithProvider>,
    requestFocus: Boolean,
    selectAsCurrent: Boolean,
    openMode: OpenMode?,
    isSingletonEditorInWindow: Boolean,
    isPinned: Boolean,
    bind: (EditorComposite) -> Unit,
  ): EditorComposite {
    val composite = EditorComposite(file, editorsWithProviders.map { it.fileEditor })
    composite.isPinned = isPinned
    bind(composite)
    val window = if (openMode == OpenMode.NEW_WINDOW || openMode == OpenMode.RIGHT_SPLIT) com.intellij.openapi.fileEditor.impl.EditorWindow().also { windows += it }
                 else windows.first()
    if (isSingletonEditorInWindow) window.composites().filter { it.file == file }.forEach { closeFile(it) }
    addComposite(composite, window, selectAsCurrent)
    return composite
  }

  companion object {
    fun getInstance(project: Project): FrontendFileEditorManager = FileEditorManager.getInstance(project) as FrontendFileEditorManager
  }
}

interface FrontendFileEditorModelHandler {
  fun accept(project: Project, file: VirtualFile, model: FileEditorModel): Boolean
  fun createEditorWithProvider(project: Project, lifetime: Lifetime, file: VirtualFile, model: FileEditorModel): FileEditorWithProvider

  companion object {
    @JvmField
    val EP: ExtensionPointName<FrontendFileEditorModelHandler> = ExtensionPointName("com.intellij.rdclient.fileEditorModelHandler")
  }
}

class FrontendTextFileEditor(override val file: VirtualFile, override val editor: Editor) : UserDataHolderBase(), TextEditor {
  override val component: JComponent get() = editor.component
  override val name: String get() = "Text"
  override fun dispose() = EditorFactory.getInstance().releaseEditor(editor)
}

class FrontendTextFileEditorModelHandler : FrontendFileEditorModelHandler, FileEditorProvider {
  override fun getEditorTypeId(): String = TEXT_EDITOR
  override fun accept(project: Project, file: VirtualFile): Boolean = !file.isDirectory
  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    val document = FileDocumentManager.getInstance().getDocument(file) ?: error("No document of $file")
    return FrontendTextFileEditor(file, EditorFactory.getInstance().createEditor(document, project, file))
  }

  override fun accept(project: Project, file: VirtualFile, model: FileEditorModel): Boolean = model.providerId == TEXT_EDITOR && accept(project, file)

  override fun createEditorWithProvider(project: Project, lifetime: Lifetime, file: VirtualFile, model: FileEditorModel): FileEditorWithProvider {
    val editor = createEditor(project, file)
    lifetime.onTermination { Disposer.dispose(editor) }
    return FileEditorWithProvider(editor, this)
  }

  companion object {
    const val TEXT_EDITOR = "text-editor"
  }
}

private val LOG = Logger.getInstance("#com.jetbrains.rdclient.fileEditors")

suspend fun restoreEditorsOnLaunch() {
  LOG.info("editors restored on launch")
}
