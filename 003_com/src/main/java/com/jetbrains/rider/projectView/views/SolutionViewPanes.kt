package com.jetbrains.rider.projectView.views

import com.intellij.ide.projectView.ProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityReference
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

interface SolutionViewEntityOwner {
  val entityReference: ProjectModelEntityReference?
}

/** A node that stands for several entities (a file included in several projects). */
interface SolutionViewEntitiesOwner {
  val entityPointers: List<ProjectModelEntityReference>
}

/** A node that groups entities without standing for one (a virtual folder). */
interface SolutionViewCustomEntityContainer {
  fun contains(entity: ProjectModelEntityReference): Boolean
}

/**
 * A visitor of the solution view's tree by its nodes. [findAllPaths] tells whether the walk goes on
 * after a match.
 */
abstract class SolutionViewVisitor(val findAllPaths: Boolean) : TreeVisitor {
  protected val log: Logger = Logger.getInstance(SolutionViewVisitor::class.java)

  abstract fun visit(node: AbstractTreeNode<*>): TreeVisitor.Action

  override fun visit(path: TreePath): TreeVisitor.Action {
    val node = (path.lastPathComponent as? DefaultMutableTreeNode)?.userObject ?: path.lastPathComponent
    return if (node is AbstractTreeNode<*>) visit(node) else TreeVisitor.Action.CONTINUE
  }
}

abstract class SolutionViewPaneBase(val project: Project) : ProjectViewPane() {
  override val tree: JTree = JTree(javax.swing.tree.DefaultTreeModel(DefaultMutableTreeNode()))

  @Volatile var isModelProcessing: Boolean = false

  val selectedPath: TreePath? get() = tree.selectionPath
  val selectionPaths: Array<TreePath>? get() = tree.selectionPaths

  /** Selects the node of [entity]; the walk is steered by the entity's ancestors. */
  fun select(entity: ProjectModelEntity, file: VirtualFile?, requestFocus: Boolean) {
    TreeUtil.promiseMakeVisible(tree, SolutionViewVisitorByEntity(entity, false)).onSuccess { path ->
      TreeUtil.selectPath(tree, path)
      if (requestFocus) tree.requestFocusInWindow()
    }
  }
}

/** A path to select after the selected nodes are removed, when a view knows a better one. */
@Service(Service.Level.PROJECT)
class SolutionViewSelectionUpdaterService {
  @Volatile var treePathToNextSelection: TreePath? = null

  companion object {
    fun getInstance(project: Project): SolutionViewSelectionUpdaterService = project.getService(SolutionViewSelectionUpdaterService::class.java)
  }
}
