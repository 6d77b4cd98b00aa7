// Stand-in for the platform's editor composite and window: the editors of one file in a panel, with top and bottom components.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorComposite
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

open class EditorComposite(override val file: VirtualFile, editors: List<FileEditor>) : FileEditorComposite, Disposable {
  private val editors = CopyOnWriteArrayList(editors)
  private val providers = HashMap<FileEditor, FileEditorProvider>()
  val topComponents = HashMap<FileEditor, MutableList<JComponent>>()
  val bottomComponents = HashMap<FileEditor, MutableList<JComponent>>()
  val component: JComponent = JPanel()
  /** Pinning shows on the composite's component, as the tab's pinned property. */
  var isPinned: Boolean = false
    set(value) { field = value; component.putClientProperty(com.intellij.ui.tabs.impl.JBTabsImpl.PINNED, value) }

  override val allEditors: List<FileEditor> get() = editors.toList()
  val selectedEditor: FileEditor? get() = editors.firstOrNull()

  fun addEditor(editor: FileEditor, provider: FileEditorProvider) { editors += editor; providers[editor] = provider }
  fun addTopComponent(editor: FileEditor, component: JComponent) { topComponents.getOrPut(editor) { ArrayList() } += component }
  fun removeTopComponent(editor: FileEditor, component: JComponent) { topComponents[editor]?.remove(component) }
  fun addBottomComponent(editor: FileEditor, component: JComponent) { bottomComponents.getOrPut(editor) { ArrayList() } += component }
  fun removeBottomComponent(editor: FileEditor, component: JComponent) { bottomComponents[editor]?.remove(component) }
  fun setDisplayName(editor: FileEditor, name: String) {}

  override fun dispose() { editors.forEach { it.dispose() } }
}

/** A window of editors: the composites open in it. */
class EditorWindow {
  private val composites = CopyOnWriteArrayList<EditorComposite>()
  fun composites(): List<EditorComposite> = composites.toList()
  fun add(composite: EditorComposite) { composites += composite }
  fun remove(composite: EditorComposite) { composites -= composite }
}
