// Stand-in for the platform's diff viewer: contents made from files, requests to compare them, and the
// manager that shows them. This host has no diff window; shown requests are kept and printed.
package com.intellij.diff

import com.intellij.diff.actions.impl.MutableDiffRequestChain
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** Something to compare: here, the file it was made from. */
open class DiffContent(val file: VirtualFile?)

class DiffContentFactory {
  fun create(project: Project?, file: VirtualFile): DiffContent = DiffContent(file)

  companion object {
    private val instance = DiffContentFactory()
    @JvmStatic fun getInstance(): DiffContentFactory = instance
  }
}

class DiffRequestFactory {
  /** "a.dll vs b.dll"; with the same name, the two paths. */
  fun getTitleForComparison(file1: VirtualFile, file2: VirtualFile): String =
    if (file1.name != file2.name) "${file1.name} vs ${file2.name}" else "${file1.path} vs ${file2.path}"

  companion object {
    private val instance = DiffRequestFactory()
    @JvmStatic fun getInstance(): DiffRequestFactory = instance
  }
}

/** How a diff is shown (in a window, modal or not). */
class DiffDialogHints(windowMode: String) {
  companion object {
    @JvmField val DEFAULT = DiffDialogHints("default")
  }
}

class DiffManager {
  /** Every chain shown so far, oldest first. */
  val shown: MutableList<MutableDiffRequestChain> = java.util.Collections.synchronizedList(ArrayList())

  fun showDiff(project: Project?, chain: MutableDiffRequestChain, hints: DiffDialogHints) {
    shown += chain
    fun side(content: DiffContent) = content.file?.let { "${it.path} (${it.length} bytes)" } ?: "nothing"
    println("[diff] ${chain.windowTitle ?: "Diff"}: ${side(chain.content1)} | ${side(chain.content2)}")
  }

  companion object {
    private val instance = DiffManager()
    @JvmStatic fun getInstance(): DiffManager = instance
  }
}
