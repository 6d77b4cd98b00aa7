// Stand-in for the platform's editors: a document shown with carets, fold regions and highlighters (a plain Swing component).
package com.intellij.openapi.editor

import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Point
import javax.swing.JComponent

interface Editor : EditorDocumentHolder, UserDataHolder {
  val project: Project?
  val caretModel: CaretModel
  val foldingModel: FoldingModel
  val markupModel: MarkupModel
  val contentComponent: JComponent
  val component: JComponent get() = contentComponent
  val isDisposed: Boolean
  val virtualFile: VirtualFile? get() = null
  val isViewer: Boolean get() = false
  /** The height of a line: 16 pixels here (as [offsetToXY] draws). */
  val lineHeight: Int get() = 16
  /** The primary caret's selection. */
  val selectionModel: SelectionModel get() = SelectionModel(this)
  /** No mouse event reaches an editor here. */
  fun addEditorMouseListener(listener: com.intellij.openapi.editor.event.EditorMouseListener) {}
  /** The visible area of the editor and its listeners. */
  val scrollingModel: ScrollingModel
    get() = getUserData(SCROLLING_MODEL) ?: ScrollingModel(this).also { putUserData(SCROLLING_MODEL, it) }
  /** Where the offset is drawn: one line of 16 pixels per line, 8 pixels per column. */
  fun offsetToXY(offset: Int): Point {
    val line = document.getLineNumber(offset)
    return Point((offset - document.getLineStartOffset(line)) * 8, line * 16)
  }
}

private val SCROLLING_MODEL = Key.create<ScrollingModel>("Editor.scrollingModel")

/** The part of an editor shown; setting it tells the listeners. */
class ScrollingModel(val editor: Editor) {
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<com.intellij.openapi.editor.event.VisibleAreaListener>()
  var visibleArea: java.awt.Rectangle = java.awt.Rectangle()
    private set
  fun addVisibleAreaListener(listener: com.intellij.openapi.editor.event.VisibleAreaListener) { listeners += listener }
  fun scrollTo(area: java.awt.Rectangle) {
    val old = visibleArea
    visibleArea = area
    if (old != area) listeners.forEach { it.visibleAreaChanged(com.intellij.openapi.editor.event.VisibleAreaEvent(editor, old, area)) }
  }
}

/** The selection of an editor: the primary caret's. */
class SelectionModel(val editor: Editor) {
  val selectionStart: Int get() = editor.caretModel.primaryCaret.selectionStart
  val selectionEnd: Int get() = editor.caretModel.primaryCaret.selectionEnd
  fun hasSelection(): Boolean = editor.caretModel.primaryCaret.hasSelection
  val selectedText: String? get() = if (hasSelection()) editor.document.charsSequence.subSequence(selectionStart, selectionEnd).toString() else null
  fun setSelection(start: Int, end: Int) = editor.caretModel.primaryCaret.setSelection(start, end)
}

class Caret(val editor: Editor, val id: Int) : UserDataHolderBase() {
  var offset: Int = 0
    private set
  var selectionStart: Int = 0
  var selectionEnd: Int = 0
  val hasSelection: Boolean get() = selectionStart != selectionEnd
  val isValid: Boolean get() = !editor.isDisposed
  fun moveToOffset(offset: Int) {
    this.offset = offset.coerceIn(0, editor.document.textLength)
    selectionStart = this.offset; selectionEnd = this.offset
  }
  fun setSelection(start: Int, end: Int) { selectionStart = start; selectionEnd = end }
}

class CaretModel(private val editor: Editor) {
  private val carets = mutableListOf(Caret(editor, 0))
  val primaryCaret: Caret get() = carets.first()
  val allCarets: List<Caret> get() = carets.toList()
  val offset: Int get() = primaryCaret.offset
  fun moveToOffset(offset: Int) = primaryCaret.moveToOffset(offset)
}

/** Fold regions that belong together expand and collapse together. */
class FoldingGroup private constructor(private val debugName: String) {
  override fun toString(): String = debugName
  companion object {
    @JvmStatic fun newGroup(debugName: String): FoldingGroup = FoldingGroup(debugName)
  }
}

open class FoldRegion(
  val editor: Editor,
  val startOffset: Int,
  val endOffset: Int,
  val placeholderText: String,
  val group: FoldingGroup?,
  private val neverExpands: Boolean,
) : UserDataHolderBase() {
  var isExpanded: Boolean = true
    set(value) { field = value && !neverExpands }
  var isValid: Boolean = true
    internal set
  /** What kind of code the region folds, as the backend marks it. */
  var isDocComment = false; private set
  var isDefinition = false; private set
  var isCodeBlock = false; private set
  fun shouldNeverExpand(): Boolean = neverExpands
  fun markAsDocComment() { isDocComment = true }
  fun markAsDefinition() { isDefinition = true }
  fun markAsCodeBlock() { isCodeBlock = true }
  override fun toString(): String = "FoldRegion($startOffset,$endOffset,'$placeholderText',${if (isExpanded) "expanded" else "collapsed"})"
}

object CustomFoldRegion {
  @JvmField val IMMUTABLE_FOLD_REGION: Key<Boolean> = Key.create("IMMUTABLE_FOLD_REGION")
}

/** The fold regions of an editor; regions may nest but not overlap, and two regions never share a range. */
open class FoldingModel(private val editor: Editor) {
  private val regions = ArrayList<FoldRegion>()

  val allFoldRegions: Array<FoldRegion> get() = synchronized(regions) { regions.sortedBy { it.startOffset }.toTypedArray() }

  fun getFoldRegion(startOffset: Int, endOffset: Int): FoldRegion? =
    synchronized(regions) { regions.firstOrNull { it.startOffset == startOffset && it.endOffset == endOffset } }

  fun getGroupedRegions(group: FoldingGroup): List<FoldRegion> = synchronized(regions) { regions.filter { it.group == group } }

  /** A new region, or null when the range is invalid, already folded, or crosses another region. */
  fun createFoldRegion(startOffset: Int, endOffset: Int, placeholder: String, group: FoldingGroup?, neverExpands: Boolean): FoldRegion? = synchronized(regions) {
    if (startOffset < 0 || endOffset > editor.document.textLength || startOffset >= endOffset) return null
    if (regions.any { it.startOffset == startOffset && it.endOffset == endOffset }) return null
    if (regions.any { startOffset < it.startOffset && endOffset > it.startOffset && endOffset < it.endOffset ||
                      it.startOffset < startOffset && startOffset < it.endOffset && endOffset > it.endOffset }) return null
    FoldRegion(editor, startOffset, endOffset, placeholder, group, neverExpands).also { regions += it }
  }

  fun removeFoldRegion(region: FoldRegion) = synchronized(regions) {
    region.isValid = false
    regions.remove(region)
  }
}
