// Stand-in for the platform's tree visitor and the model that walks it: visits paths until one is found or all are seen.
package com.intellij.ui.tree

import com.intellij.openapi.Disposable
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreePath
import javax.swing.tree.TreeModel

fun interface TreeVisitor {
  enum class Action { INTERRUPT, CONTINUE, SKIP_CHILDREN, SKIP_SIBLINGS }
  fun visit(path: TreePath): Action
}

/** A model that hands on to another and visits its nodes; the real one loads children in the background. */
open class AsyncTreeModel(private val model: TreeModel, private val foreground: Boolean, parent: Disposable) : TreeModel {
  constructor(model: TreeModel, parent: Disposable) : this(model, false, parent)

  override fun getRoot(): Any? = model.root
  override fun getChild(parent: Any?, index: Int): Any? = model.getChild(parent, index)
  override fun getChildCount(parent: Any?): Int = model.getChildCount(parent)
  override fun isLeaf(node: Any?): Boolean = model.isLeaf(node)
  override fun valueForPathChanged(path: TreePath?, newValue: Any?) = model.valueForPathChanged(path, newValue)
  override fun getIndexOfChild(parent: Any?, child: Any?): Int = model.getIndexOfChild(parent, child)
  override fun addTreeModelListener(l: TreeModelListener?) = model.addTreeModelListener(l)
  override fun removeTreeModelListener(l: TreeModelListener?) = model.removeTreeModelListener(l)

  /** Visits the paths depth first; resolves with the path where the visitor stopped, or null. */
  fun accept(visitor: TreeVisitor, allowLoading: Boolean): Promise<TreePath?> {
    val promise = AsyncPromise<TreePath?>()
    val root = model.root
    promise.setResult(if (root == null) null else visit(TreePath(root), visitor))
    return promise
  }

  private fun visit(path: TreePath, visitor: TreeVisitor): TreePath? {
    when (visitor.visit(path)) {
      TreeVisitor.Action.INTERRUPT -> return path
      TreeVisitor.Action.SKIP_CHILDREN, TreeVisitor.Action.SKIP_SIBLINGS -> return null
      TreeVisitor.Action.CONTINUE -> {}
    }
    val node = path.lastPathComponent
    for (i in 0 until model.getChildCount(node)) {
      visit(path.pathByAddingChild(model.getChild(node, i)), visitor)?.let { return it }
    }
    return null
  }
}
