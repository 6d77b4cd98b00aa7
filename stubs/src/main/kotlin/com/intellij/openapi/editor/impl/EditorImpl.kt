// Stand-in for the platform's editor implementation: a document in a plain text component, disposed through its disposable.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.editor.CaretModel
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldingModel
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent

class EditorImpl(private val shown: Document, override val project: Project?, override val virtualFile: VirtualFile? = null) : UserDataHolderBase(), Editor,
  com.intellij.openapi.editor.ex.EditorEx {
  override fun getDocument(): Document = shown
  /** The scroll pane around the content. */
  val scrollPane: javax.swing.JScrollPane by lazy { javax.swing.JScrollPane(contentComponent) }
  override val component: JComponent get() = scrollPane
  fun setVerticalScrollbarVisible(visible: Boolean) {
    scrollPane.verticalScrollBarPolicy =
      if (visible) javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS else javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED
  }
  /** Whether the placeholder stays shown while the editor has the focus. */
  fun setShowPlaceholderWhenFocused(show: Boolean) {}
  override val caretModel = CaretModel(this)
  override val foldingModel: FoldingModel = FoldingModelImpl(this)
  override val markupModel = MarkupModel(document)
  override val contentComponent: JComponent by lazy { EditorComponentImpl(this) }
  val disposable: Disposable = Disposer.newDisposable("EditorImpl")
  override val isDisposed: Boolean get() = Disposer.isDisposed(disposable)
  fun release() = Disposer.dispose(disposable)

  companion object {
    @JvmField val DISABLE_CARET_POSITION_KEEPING: Key<Boolean> = Key.create("DISABLE_CARET_POSITION_KEEPING")
  }
}

/** The editor's text component, which gives its editor to the data context of what it holds or runs. */
class EditorComponentImpl(val editor: EditorImpl) : javax.swing.JTextArea(editor.document.text), UiDataProvider {
  override fun uiDataSnapshot(sink: DataSink) { sink[CommonDataKeys.EDITOR] = editor }
}

class FoldingModelImpl(editor: Editor) : FoldingModel(editor) {
  /** Runs the batch without moving carets out of collapsed regions. */
  fun runBatchFoldingOperationDoNotCollapseCaret(operation: Runnable) = operation.run()
}
