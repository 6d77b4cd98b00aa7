/*
 * Narrows the platform goto-file search when the search is not "everywhere": each found item
 * passes through processIndexedItem before it reaches the caller's consumer. File-system items
 * whose virtual file fails shouldBeIndexedWithoutLibraries are dropped. When everywhere is set,
 * the base search runs unchanged.
 */
package com.jetbrains.rider.gotoType

import com.intellij.ide.actions.GotoFileItemProvider
import com.intellij.ide.util.gotoByName.ChooseByNameViewModel
import com.intellij.ide.util.gotoByName.GotoFileModel
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.util.Processor
import com.jetbrains.rider.projectView.workspace.shouldBeIndexedWithoutLibraries

class RiderGotoFileItemProvider(private val project: Project, context: PsiElement?, model: GotoFileModel?) : GotoFileItemProvider(project,
  context, model) {

  override fun filterElements(base: ChooseByNameViewModel,
                              pattern: String,
                              everywhere: Boolean,
                              indicator: ProgressIndicator,
                              consumer: Processor<Any>): Boolean {
    if (everywhere)
      return super.filterElements(base, pattern, everywhere, indicator, consumer)
    else
      return super.filterElements(base, pattern, everywhere, indicator) { processIndexedItem(project, consumer, it) }
  }

  companion object {
    private fun processIndexedItem(project: Project, processor: Processor<Any>, obj: Any): Boolean {
      // Returning true for a skipped item keeps the search going without passing the item on;
      // items that are not file-system items are always forwarded.
      return if (obj is PsiFileSystemItem && !project.shouldBeIndexedWithoutLibraries(obj.virtualFile)) return true else processor.process(
        obj)
    }
  }

}
