/*
 * Moves the solution view selection after the backend renames or deletes a project element. Both
 * handlers act only when the current project view pane is a SolutionViewPaneBase. After a rename,
 * it waits until WorkspaceModelUpdater is ready and then selects the renamed entity. After a
 * delete, it selects a path stored in SolutionViewSelectionUpdaterService, or else a fallback path
 * computed by the companion: a sibling that is not selected, or else the parent of the selected
 * node.
 */
package com.jetbrains.rider.projectView.views

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.util.application
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.ProjectModelTasks
import com.jetbrains.rider.projectView.workspace.getProjectModelEntity
import com.jetbrains.rider.model.RdRenameProjectElementEventBase
import com.jetbrains.rider.projectView.workspace.impl.WorkspaceModelUpdater
import javax.swing.JTree
import javax.swing.tree.TreePath

class SolutionViewSelectionUpdater : SolutionExtListener<ProjectModelTasks> {

  companion object {
    /**
     * Picks where the selection should go when the selected nodes disappear. A sibling that is not
     * selected comes first, then the parent of the primary selected path. Returns null when
     * nothing is selected.
     */
    fun tryGetNewTreePathToSelect(currentProjectViewPane: SolutionViewPaneBase): TreePath? {
      val selectedPath = currentProjectViewPane.selectedPath ?: currentProjectViewPane.selectionPaths?.firstOrNull()
      return tryGetNotRemovedSibling(currentProjectViewPane)
             ?: selectedPath?.parentPath
    }

    private fun tryGetNotRemovedSibling(currentProjectViewPane: SolutionViewPaneBase): TreePath? {
      val tree = currentProjectViewPane.tree

      val selectionPaths = currentProjectViewPane.selectionPaths ?: emptyArray()
      // When the pane reports no primary selected path, the first path in the selection stands in
      // for it.
      val selectedPath = currentProjectViewPane.selectedPath ?: selectionPaths.firstOrNull() ?: return null

      // walks siblings in one direction until a path outside the current selection is found
      fun skipSelectedPaths(func: (JTree, TreePath?) -> TreePath?): TreePath? {
        var path = func(tree, selectedPath)
        while (path != null && selectionPaths.contains(path)) {
          path = func(tree, path)
        }
        return path
      }

      // The next direction is tried first. For siblings A, B, C, D with B primary and B and C
      // selected, the next step gives C, which is skipped, so D is returned. The previous
      // direction is tried only when every following sibling is selected or none exists.
      return skipSelectedPaths(TreeUtil::nextVisibleSibling) ?: skipSelectedPaths(TreeUtil::previousVisibleSibling)
    }
  }

  override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: ProjectModelTasks) {
    // Both subscriptions end when the lifetime ends.
    model.projectElementRenamed.advise(lifetime) { scheduleSelectionAfterRename(session.project, it) }

    model.projectElementDeleted.advise(lifetime) { selectPendingTreePath(session.project) }
  }

  private fun scheduleSelectionAfterRename(project: Project, event: RdRenameProjectElementEventBase){
    //selection should be applied after backend model is fully updated
    val instance = ProjectView.getInstance(project)
    WorkspaceModelUpdater.getInstance(project).doWhenReady {
      val currentProjectViewPane = instance.currentProjectViewPane
      val paneBase = currentProjectViewPane as? SolutionViewPaneBase ?: return@doWhenReady
      selectEntity(paneBase, event.elementId)
    }
  }

  private fun selectPendingTreePath(project: Project) {
      val currentProjectViewPane = ProjectView.getInstance(project).currentProjectViewPane
      val paneBase = currentProjectViewPane as? SolutionViewPaneBase ?: return

      // A stored path takes priority over the computed fallback. It is cleared only after a
      // successful selection, so it is used once.
      val path = SolutionViewSelectionUpdaterService.getInstance(project).treePathToNextSelection
                 ?: tryGetNewTreePathToSelect(paneBase)
                 ?: return
      TreeUtil.selectPath(paneBase.tree, path)
      SolutionViewSelectionUpdaterService.getInstance(project).treePathToNextSelection = null
  }

  private fun selectEntity(base: SolutionViewPaneBase, elementId: Int) {
    // While the pane is still processing its model, the call requeues itself through invokeLater.
    // It keeps doing so until processing finishes.
    if (base.isModelProcessing) {
      application.invokeLater {
        selectEntity(base, elementId)
      }
    }
    else {
      val project = base.project
      // If the workspace model has no entity for the id, nothing is selected.
      val projectModelEntity = WorkspaceModel.getInstance(project).getProjectModelEntity(elementId) ?: return
      base.select(projectModelEntity, null, false)
    }
  }
}
