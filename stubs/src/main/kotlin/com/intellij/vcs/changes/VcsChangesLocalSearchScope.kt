// Stand-in for the platform's scope of the changed ranges of the files of a commit.
package com.intellij.vcs.changes

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.scope.RangeBasedLocalSearchScope

class VcsChangesLocalSearchScope(private val changes: Map<VirtualFile, Array<TextRange>>) : RangeBasedLocalSearchScope("Changed lines") {
  override val virtualFiles: Array<VirtualFile> get() = changes.keys.toTypedArray()
  override fun getRanges(file: VirtualFile): Array<TextRange> = changes[file] ?: emptyArray()
}
