package com.jetbrains.rider.projectView.views.solutionExplorer

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rider.projectView.views.SolutionViewEntityOwner
import com.jetbrains.rider.projectView.views.SolutionViewPaneBase
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityReference
import com.jetbrains.rider.projectView.workspace.isSolution
import com.jetbrains.rider.projectView.workspace.toReference
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

class SolutionExplorerNode(project: Project, entity: ProjectModelEntity) : AbstractTreeNode<ProjectModelEntity>(project, entity), SolutionViewEntityOwner {
  override val entityReference: ProjectModelEntityReference get() = value.toReference()
  override fun getChildren(): Collection<AbstractTreeNode<*>> = value.childrenEntities.map { SolutionExplorerNode(project, it) }
  override fun getName(): String = value.name
}

class SolutionExplorerViewPane(project: Project) : SolutionViewPaneBase(project) {
  private var builtFrom = -1L

  override val tree: JTree
    get() = super.tree.also { updateFromModel(it) }

  /** Builds the tree again when the workspace model changed since it was built; the selection goes with the old tree. */
  private fun updateFromModel(tree: JTree) {
    val model = WorkspaceModel.getInstance(project)
    if (model.modificationCount == builtFrom) return
    builtFrom = model.modificationCount
    isModelProcessing = true
    try {
      val entities = model.currentSnapshot.entities(ProjectModelEntity::class.java).toList()
      val children = entities.groupBy { it.parentEntity?.id }
      fun node(entity: ProjectModelEntity): DefaultMutableTreeNode =
        DefaultMutableTreeNode(SolutionExplorerNode(project, entity)).apply { children[entity.id].orEmpty().forEach { add(node(it)) } }
      tree.model = DefaultTreeModel(entities.firstOrNull { it.isSolution() }?.let { node(it) } ?: DefaultMutableTreeNode())
    }
    finally {
      isModelProcessing = false
    }
  }
}
