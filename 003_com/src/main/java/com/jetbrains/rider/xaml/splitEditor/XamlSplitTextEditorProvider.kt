/*
 * Supplies the editor used for XAML files: a code editor from the platform text provider wrapped
 * in a split editor that adds a preview. Saved state keeps the code editor's state and the split
 * layout state in separate child elements. Editors can be built synchronously or as coroutines. In
 * both cases the split editor itself is created on the EDT.
 */
package com.jetbrains.rider.xaml.splitEditor

import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.AsyncFileEditorProvider
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorPolicy
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.impl.text.PsiAwareTextEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.ideaInterop.fileTypes.xaml.XamlFileType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jdom.Element

private class XamlSplitTextEditorProvider : AsyncFileEditorProvider {

  /**
   * All text editing, state persistence and acceptance checks for the code half are delegated to
   * this provider.
   */
  private val codeEditorProvider: FileEditorProvider = PsiAwareTextEditorProvider()

  override fun getEditorTypeId() = "XamlSplitTextEditor"

  /**
   * The first editor must be a TextEditor, otherwise the cast throws.
   */
  fun createSplitEditor(firstEditor: FileEditor, project: Project, file: VirtualFile): FileEditor = XamlSplitEditorImpl(firstEditor as TextEditor, project, file)

  override fun accept(project: Project, file: VirtualFile): Boolean {
    // Both checks must pass: the file has to be XAML, and the text provider must also accept it.
    return file.fileType == XamlFileType && codeEditorProvider.accept(project, file)
  }

  override fun readState(sourceElement: Element, project: Project, file: VirtualFile): FileEditorState {
    val codeEditorElement = sourceElement.getChild("code-editor")
    val firstState = if (codeEditorElement != null) {
      codeEditorProvider.readState(codeEditorElement, project, file)
    }
    else {
      null
    }
    val splitEditorElement = sourceElement.getChild("split-editor")
    val splitEditorState = if (splitEditorElement != null) {
      SplitEditorState.deserialize(splitEditorElement)
    }
    else {
      null
    }

    // A missing child element yields null for its part. The last argument is true only when both
    // parts were read, e.g. a saved element with only "split-editor" gives false.
    return XamlSplitEditorState(
      splitEditorState,
      firstState,
      splitEditorState != null && firstState != null)
  }

  override fun writeState(state: FileEditorState, project: Project, targetElement: Element) {
    // States of any other type write nothing.
    if (state is XamlSplitEditorState) {
      if (state.codeEditorState != null) {
        val childElement = Element("code-editor")
        // The child element is attached before the code provider fills it, so its content ends up
        // under "code-editor".
        targetElement.addContent(childElement)
        codeEditorProvider.writeState(state.codeEditorState, project, childElement)
      }
      if (state.splitEditorState != null) {
        targetElement.addContent(state.splitEditorState.serialize("split-editor"))
      }
    }
  }

  /**
   * This editor replaces the default text editor tab for accepted files.
   */
  override fun getPolicy(): FileEditorPolicy = FileEditorPolicy.HIDE_DEFAULT_EDITOR

  override fun createEditor(project: Project, file: VirtualFile): FileEditor {
    return createSplitEditor(codeEditorProvider.createEditor(project, file), project, file)
  }

  override fun disposeEditor(editor: FileEditor) {
    Disposer.dispose(editor)
  }

  override suspend fun createFileEditor(
    project: Project,
    file: VirtualFile,
    document: Document?,
    editorCoroutineScope: CoroutineScope,
  ): FileEditor {
    // If the text provider builds editors asynchronously, the code editor is created off the EDT
    // and only the wrapping step switches to it.
    if (codeEditorProvider is AsyncFileEditorProvider) {
      val firstBuilder = codeEditorProvider.createFileEditor(project, file, document, editorCoroutineScope)
      return withContext(Dispatchers.EDT) {
        createSplitEditor(firstBuilder, project, file)
      }
    }
    // Otherwise both the code editor and the split editor are created on the EDT.
    return withContext(Dispatchers.EDT) {
      createSplitEditor(codeEditorProvider.createEditor(project, file), project, file)
    }
  }
}
