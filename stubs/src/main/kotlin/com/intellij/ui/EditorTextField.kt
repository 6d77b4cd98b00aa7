// Stand-in for the platform's text field backed by an editor: a document shown in an editor made when the field is added to a window.
package com.intellij.ui

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JPanel

/** Configures each editor the field makes. */
fun interface EditorSettingsProvider {
  fun customizeSettings(editor: EditorEx)
}

open class EditorTextField(document: Document?, private val project: Project?, val fileType: FileType?) : JPanel(BorderLayout()), UiDataProvider {
  constructor(project: Project?, fileType: FileType?) : this(null, project, fileType)
  constructor(text: String = "") : this(DocumentImpl(text), null, null)

  private val settingsProviders = ArrayList<EditorSettingsProvider>()
  private var myDocument: Document = document ?: DocumentImpl("")
  private var myEditor: EditorEx? = null

  private var oneLineMode = true
  private var placeholderText: String? = null
  /** The text shown while the field is empty. */
  val placeholder: String? get() = placeholderText

  /** The editor, once the field is shown (or the editor was asked for). */
  val editor: Editor? get() = myEditor

  var document: Document
    get() = myDocument
    set(value) {
      myDocument = value
      if (myEditor != null) { releaseEditor(); initEditor() }
    }

  var text: String
    @JvmName("textValue") get() = myDocument.text
    @JvmName("assignText") set(value) { myDocument.setText(value) }

  fun getText(): String = text
  fun setText(text: String?) { this.text = text ?: "" }
  fun setOneLineMode(oneLineMode: Boolean) { this.oneLineMode = oneLineMode }
  fun setFontInheritedFromLAF(inherited: Boolean) {}
  fun setPlaceholder(text: String?) { placeholderText = text }
  fun addSettingsProvider(provider: EditorSettingsProvider) { settingsProviders += provider }

  /** Makes the editor of the document; the settings providers then configure it. */
  protected open fun createEditor(): EditorEx {
    val editor = EditorImpl(myDocument, project)
    settingsProviders.forEach { it.customizeSettings(editor) }
    setupBorder(editor)
    return editor
  }

  protected open fun setupBorder(editor: EditorEx) {}

  private fun initEditor() {
    val editor = createEditor()
    myEditor = editor
    add(editor.component, BorderLayout.CENTER)
    revalidate()
  }

  private fun releaseEditor() {
    val editor = myEditor ?: return
    myEditor = null
    remove(editor.component)
    (editor as? EditorImpl)?.release()
  }

  override fun addNotify() {
    super.addNotify()
    if (myEditor == null) initEditor()
  }

  override fun removeNotify() {
    super.removeNotify()
    releaseEditor()
  }

  override fun uiDataSnapshot(sink: DataSink) {
    sink[CommonDataKeys.EDITOR] = editor
  }
}
