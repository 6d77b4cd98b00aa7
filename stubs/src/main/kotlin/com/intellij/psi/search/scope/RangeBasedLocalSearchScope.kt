// Stand-in for the platform's scopes of ranges of files: a selection, or the changed lines of a commit.
package com.intellij.psi.search.scope

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.SearchScope

abstract class RangeBasedLocalSearchScope(private val name: String) : SearchScope() {
  abstract val virtualFiles: Array<VirtualFile>
  abstract fun getRanges(file: VirtualFile): Array<TextRange>
  override fun contains(file: VirtualFile): Boolean = file in virtualFiles
  override fun getDisplayName(): String = name
}

/** The selected text of an editor. */
class EditorSelectionLocalSearchScope(private val editor: com.intellij.openapi.editor.Editor, private val file: VirtualFile)
  : RangeBasedLocalSearchScope("Selection") {
  override val virtualFiles: Array<VirtualFile> get() = arrayOf(file)
  override fun getRanges(file: VirtualFile): Array<TextRange> {
    if (file != this.file) return emptyArray()
    val selection = editor.selectionModel
    return if (selection.hasSelection()) arrayOf(TextRange(selection.selectionStart, selection.selectionEnd)) else emptyArray()
  }
}
