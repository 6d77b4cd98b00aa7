// Stand-in for the platform's tree helpers: key actions, making a visited path visible, selecting a path.
package com.intellij.util.ui.tree

import com.intellij.ui.tree.TreeVisitor
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import javax.swing.JTree
import javax.swing.tree.TreePath

object TreeUtil {
  @JvmStatic fun installActions(tree: JTree) {}

  /** Expands every node and resolves when done. */
  @JvmStatic fun promiseExpandAll(tree: JTree): Promise<*> {
    val promise = AsyncPromise<Any?>()
    expandAll(tree)
    promise.setResult(null)
    return promise
  }

  /** Selects the first row, if there is one, and resolves with its path (null when the tree is empty). */
  @JvmStatic fun promiseSelectFirst(tree: JTree): Promise<TreePath?> {
    val promise = AsyncPromise<TreePath?>()
    val path = if (tree.rowCount > 0) tree.getPathForRow(0) else null
    if (path != null) tree.selectionPath = path
    promise.setResult(path)
    return promise
  }

  /** Expands every node of [tree] (rows grow as nodes open, so it walks until the row count settles). */
  @JvmStatic fun expandAll(tree: JTree) {
    var row = 0
    while (row < tree.rowCount) { tree.expandRow(row); row++ }
  }

  /** Finds the path the visitor stops at, expands its parents and resolves with it (null when none). */
  @JvmStatic fun promiseMakeVisible(tree: JTree, visitor: TreeVisitor): Promise<TreePath> {
    val promise = AsyncPromise<TreePath>()
    val model = tree.model
    fun visit(path: TreePath): TreePath? {
      when (visitor.visit(path)) {
        TreeVisitor.Action.INTERRUPT -> return path
        TreeVisitor.Action.SKIP_CHILDREN, TreeVisitor.Action.SKIP_SIBLINGS -> return null
        TreeVisitor.Action.CONTINUE -> {}
      }
      val node = path.lastPathComponent
      for (i in 0 until model.getChildCount(node)) visit(path.pathByAddingChild(model.getChild(node, i)))?.let { return it }
      return null
    }
    val found = model.root?.let { visit(TreePath(it)) }
    found?.parentPath?.let { tree.expandPath(it) }
    promise.setResult(found)
    return promise
  }

  @JvmStatic fun selectPath(tree: JTree, path: TreePath?) {
    if (path == null) return
    tree.selectionPath = path
    tree.scrollPathToVisible(path)
  }
  /** The next sibling of [path] in the tree, or null. */
  @JvmStatic fun nextVisibleSibling(tree: JTree, path: TreePath?): TreePath? = sibling(tree, path, 1)
  @JvmStatic fun previousVisibleSibling(tree: JTree, path: TreePath?): TreePath? = sibling(tree, path, -1)

  private fun sibling(tree: JTree, path: TreePath?, step: Int): TreePath? {
    val parent = path?.parentPath ?: return null
    val model = tree.model
    val index = model.getIndexOfChild(parent.lastPathComponent, path.lastPathComponent) + step
    if (index < 0 || index >= model.getChildCount(parent.lastPathComponent)) return null
    return parent.pathByAddingChild(model.getChild(parent.lastPathComponent, index))
  }
}
