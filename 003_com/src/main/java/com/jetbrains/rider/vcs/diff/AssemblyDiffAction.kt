/*
 * IDE action that opens the diff viewer on two selected .dll or .exe files. update hides the
 * action unless the registry flag is on and exactly two such files are selected. When both hold,
 * the action is shown but enabled only once the project model is ready. actionPerformed builds a
 * two-sided diff chain from the first two selected files and shows it in the default diff window.
 */
package com.jetbrains.rider.vcs.diff

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.DiffDialogHints
import com.intellij.diff.DiffManager
import com.intellij.diff.DiffRequestFactory
import com.intellij.diff.actions.impl.MutableDiffRequestChain
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.projectView.actions.isProjectModelReady
import java.util.Locale

class AssemblyDiffAction : AnAction() {

  companion object {
    const val KEY = "rider.assembly.diff"
  }

  private fun isFeatureEnabled(): Boolean = Registry.`is`(KEY)

  /**
   * update is called on a background thread rather than the UI thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    if (!isFeatureEnabled()) {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    
    // Without a project, update returns and leaves the presentation unchanged.
    val project = e.project ?: return
    // A missing selection counts as zero files, which the check below rejects.
    val virtualFiles = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY) ?: emptyArray()

    // Only a pair of assembly files can be compared
    if (virtualFiles.count() != 2 || !areAllAssemblyFiles(virtualFiles)) {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    e.presentation.isVisible = true
    // The action stays visible but disabled until the project model is ready.
    e.presentation.isEnabled = isProjectModelReady(project)
  }

  /**
   * Lowercasing with Locale.ROOT lets FOO.DLL match; a file without an extension gives null, which
   * is not in the list.
   */
  private fun areAllAssemblyFiles(virtualFiles: Array<VirtualFile>): Boolean =
    virtualFiles.all { it.extension?.lowercase(Locale.ROOT) in listOf("dll", "exe") }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Indices 0 and 1 rely on update having allowed only two-file selections; they become the left
    // and right sides.
    val virtualFiles = e.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY) ?: return
    val requestChain = buildDiffChain(project, virtualFiles[0], virtualFiles[1])
    DiffManager.getInstance().showDiff(project, requestChain, DiffDialogHints.DEFAULT)
  }

  private fun buildDiffChain(project: Project, file1: VirtualFile, file2: VirtualFile): MutableDiffRequestChain {
    val contentFactory = DiffContentFactory.getInstance()
    val requestFactory = DiffRequestFactory.getInstance()

    val content1 = contentFactory.create(project, file1)
    val content2 = contentFactory.create(project, file2)
    // A null middle content makes this a two-way comparison, with file1 on the left and file2 on
    // the right.
    val chain = MutableDiffRequestChain(content1, null, content2, project)
    chain.windowTitle = requestFactory.getTitleForComparison(file1, file2)
    return chain
  }
}
