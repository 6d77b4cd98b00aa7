/*
 * Guides a tree walk toward the solution view node that shows one project-model entity. At
 * construction it collects references to the entity and all of its ancestors. visit then descends
 * only into nodes whose entity is on that chain, or into custom containers that report holding the
 * target. It interrupts the walk when a node's reference equals the target.
 */
package com.jetbrains.rider.projectView.views

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ui.tree.TreeVisitor
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.ProjectModelEntityReference
import com.jetbrains.rider.projectView.workspace.toReference

internal class SolutionViewVisitorByEntity(entity: ProjectModelEntity, findAllPaths: Boolean) : SolutionViewVisitor(findAllPaths) {
  private val entityPointer = entity.toReference()
  /**
   * References to the target and every ancestor, up to the entity with no parent. The target
   * itself is included.
   */
  private val pathEntityPointer = HashSet<ProjectModelEntityReference>()

  init {
    var entity: ProjectModelEntity? = entity
    while (entity != null) {
      pathEntityPointer += entity.toReference()
      entity = entity.parentEntity
    }

    log.trace("Path nodes: ${pathEntityPointer.joinToString(",") { "'$it'" }}")
  }

  override fun visit(node: AbstractTreeNode<*>): TreeVisitor.Action {
    // A container that reports the target is always descended into. Otherwise the node falls
    // through to the entity-owner checks.
    if (node is SolutionViewCustomEntityContainer) {
      if (node.contains(entityPointer)) {
        log.trace("-> node '$node' (probably) contains entity '$entityPointer': CONTINUE")
        return TreeVisitor.Action.CONTINUE
      }
    }

    if (node is SolutionViewEntitiesOwner) {
      // The first reference that gives CONTINUE or INTERRUPT decides the result. For references
      // [X, Y] where X is off the path and Y is an ancestor of the target, X is skipped and Y
      // returns CONTINUE. If every reference skips, the node's children are skipped.
      val nodeEntityReferences =  node.entityPointers
      for (nodeEntityReference in nodeEntityReferences) {
        val action = classifyNode(node, nodeEntityReference)
        if (action == TreeVisitor.Action.SKIP_CHILDREN)
          continue

        return action
      }
      return TreeVisitor.Action.SKIP_CHILDREN
    }

    if(node is SolutionViewEntityOwner) {
      return classifyNode(node, node.entityReference)
    }
    // Nodes that carry no entity reference are never descended into.
    return TreeVisitor.Action.SKIP_CHILDREN
  }

  private fun classifyNode(node: AbstractTreeNode<*>, nodeEntityReference: ProjectModelEntityReference?):TreeVisitor.Action{
    if (nodeEntityReference == null) {
      return TreeVisitor.Action.SKIP_CHILDREN
    }

    // The exact match is checked before path membership because pathEntityPointer also contains
    // the target.
    if (entityPointer == nodeEntityReference) {
      log.trace("-> node '$node' found: INTERRUPT")
      return TreeVisitor.Action.INTERRUPT
    }

    if (pathEntityPointer.contains(nodeEntityReference)) {
      log.trace("-> node '$node' is a path node: CONTINUE")
      return TreeVisitor.Action.CONTINUE
    }
    return TreeVisitor.Action.SKIP_CHILDREN
  }
}
