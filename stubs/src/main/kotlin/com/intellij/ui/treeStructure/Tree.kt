// Stand-in for the platform's tree component: a Swing tree.
package com.intellij.ui.treeStructure

import javax.swing.JTree
import javax.swing.tree.TreeModel
import javax.swing.tree.TreeNode

open class Tree : JTree, com.intellij.util.ui.ComponentWithEmptyText {
  constructor() : super()
  constructor(root: TreeNode) : super(root)
  constructor(model: TreeModel) : super(model)

  override val emptyText: com.intellij.util.ui.StatusText = com.intellij.util.ui.StatusText()
  /** Whether the tree shows that it is busy: look and feel only. */
  fun setPaintBusy(value: Boolean) {}
  protected open fun shouldShowBusyIconIfNeeded(): Boolean = false
}
