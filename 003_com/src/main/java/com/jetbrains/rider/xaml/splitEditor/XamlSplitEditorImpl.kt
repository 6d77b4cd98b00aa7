package com.jetbrains.rider.xaml.splitEditor

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rdclient.document.getDocumentId
import com.jetbrains.rider.xaml.MarkupPreviewHost
import com.jetbrains.rider.xaml.fus.XamlEditorCollector
import org.jdom.Element
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSplitPane
import javax.swing.SwingConstants

enum class XamlSplitEditorSplitLayout(val presentationName: String) {
  EditorOnly("Editor only"),
  EditorAndPreview("Editor and preview"),
  PreviewOnly("Preview only"),
}

/** How a XAML split editor is laid out; kept between sessions in the editor's saved state. */
data class SplitEditorState(
  val layout: XamlSplitEditorSplitLayout = XamlSplitEditorSplitLayout.EditorAndPreview,
  /** True when the preview is below the code rather than beside it. */
  val isVertical: Boolean = false,
  /** True when the preview comes first (left or top). */
  val isSwapped: Boolean = false,
  /** The code's share of the editor, between 0 and 1. */
  val proportion: Double = 0.5,
) {
  fun serialize(tagName: String): Element =
    Element(tagName)
      .setAttribute("layout", layout.name)
      .setAttribute("vertical", isVertical.toString())
      .setAttribute("swapped", isSwapped.toString())
      .setAttribute("proportion", proportion.toString())

  companion object {
    /** The state written by [serialize]; missing or unreadable attributes take their defaults. */
    fun deserialize(element: Element): SplitEditorState {
      val defaults = SplitEditorState()
      return SplitEditorState(
        layout = element.getAttributeValue("layout")?.let { name -> XamlSplitEditorSplitLayout.entries.firstOrNull { it.name == name } }
                 ?: defaults.layout,
        isVertical = element.getAttributeValue("vertical")?.toBoolean() ?: defaults.isVertical,
        isSwapped = element.getAttributeValue("swapped")?.toBoolean() ?: defaults.isSwapped,
        proportion = element.getAttributeValue("proportion")?.toDoubleOrNull()?.coerceIn(0.0, 1.0) ?: defaults.proportion,
      )
    }
  }
}

class XamlSplitEditorState(
  val splitEditorState: SplitEditorState?,
  val codeEditorState: FileEditorState?,
  /** True when both parts were read from the saved state. */
  val isComplete: Boolean,
) : FileEditorState {
  override fun canBeMergedWith(otherState: FileEditorState, level: FileEditorStateLevel): Boolean =
    otherState is XamlSplitEditorState && codeEditorState != null && otherState.codeEditorState != null &&
    codeEditorState.canBeMergedWith(otherState.codeEditorState, level)
}

/**
 * The XAML editor: the code editor and a preview of the markup side by side, with a toolbar to
 * choose the layout, the orientation and which side comes first. The preview shows the platform
 * that the backend renders the document for; layout changes are logged to the XAML editor collector.
 */
class XamlSplitEditorImpl(val textEditor: TextEditor, private val project: Project, override val file: VirtualFile) :
  com.intellij.openapi.util.UserDataHolderBase(), FileEditor {
  private val previewLabel = JLabel("Preview of ${file.name}: waiting for the backend", SwingConstants.CENTER)
  private val preview: JComponent = JPanel(BorderLayout()).apply { add(previewLabel, BorderLayout.CENTER) }
  private val anonymizedId = file.path.hashCode().toString()
  private val splitPane = JSplitPane()
  private val content = JPanel(BorderLayout())
  private val root = object : JPanel(BorderLayout()), DataContext {
    override fun getData(dataId: String): Any? = if (dataId == PlatformCoreDataKeys.FILE_EDITOR.name) this@XamlSplitEditorImpl else null
  }
  private val toolbar = XamlSplitEditorToolbar.createToolbar(root)

  var state: SplitEditorState = SplitEditorState()
    private set

  init {
    Disposer.register(this, textEditor)
    root.add(toolbar, BorderLayout.NORTH)
    root.add(content, BorderLayout.CENTER)
    applyLayout()
    textEditor.editor.document.getDocumentId(project)?.let { documentId ->
      project.service<MarkupPreviewHost>().executeWithPreviewPlatform(createLifetime(), documentId) { platform ->
        ApplicationManager.getApplication().invokeLater { previewLabel.text = "Preview of ${file.name}: $platform" }
      }
    }
  }

  override val component: JComponent get() = root
  override val name: String get() = "XAML Split Editor"

  val layout: XamlSplitEditorSplitLayout get() = state.layout

  fun setLayout(layout: XamlSplitEditorSplitLayout) {
    if (update(state.copy(layout = layout))) XamlEditorCollector.layoutChangeEvent.log(project, anonymizedId, layout)
  }

  fun toggleOrientation() {
    update(state.copy(isVertical = !state.isVertical))
    XamlEditorCollector.changeOrientationEvent.log(project, anonymizedId)
  }

  fun swapPreviewAndCodeEditors() {
    update(state.copy(isSwapped = !state.isSwapped))
    XamlEditorCollector.swapPreviewAndCodeEditorsEvent.log(project, anonymizedId)
  }

  private fun update(newState: SplitEditorState): Boolean {
    if (newState == state) return false
    state = newState
    applyLayout()
    toolbar.refresh()
    return true
  }

  private fun applyLayout() {
    content.removeAll()
    val code = textEditor.component
    when (state.layout) {
      XamlSplitEditorSplitLayout.EditorOnly -> content.add(code, BorderLayout.CENTER)
      XamlSplitEditorSplitLayout.PreviewOnly -> content.add(preview, BorderLayout.CENTER)
      XamlSplitEditorSplitLayout.EditorAndPreview -> {
        splitPane.orientation = if (state.isVertical) JSplitPane.VERTICAL_SPLIT else JSplitPane.HORIZONTAL_SPLIT
        // both sides are emptied first: a component moved to the other side would otherwise empty its new side when it leaves its old one
        splitPane.leftComponent = null
        splitPane.rightComponent = null
        splitPane.leftComponent = if (state.isSwapped) preview else code
        splitPane.rightComponent = if (state.isSwapped) code else preview
        splitPane.resizeWeight = state.proportion
        content.add(splitPane, BorderLayout.CENTER)
      }
    }
    content.revalidate()
    content.repaint()
  }
}
