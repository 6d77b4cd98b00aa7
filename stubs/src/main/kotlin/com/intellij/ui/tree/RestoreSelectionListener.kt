// Stand-in for the platform's listener that keeps a tree's selection when its nodes are rebuilt: when the selection is lost, the parent of the lost node is selected.
package com.intellij.ui.tree

import javax.swing.JTree
import javax.swing.event.TreeSelectionEvent
import javax.swing.event.TreeSelectionListener

class RestoreSelectionListener : TreeSelectionListener {
  override fun valueChanged(event: TreeSelectionEvent) {
    val tree = event.source as? JTree ?: return
    if (tree.selectionCount > 0) return
    val lost = event.oldLeadSelectionPath ?: return
    val parent = lost.parentPath ?: return
    if (parent.pathCount > 1 || tree.isRootVisible) tree.selectionPath = parent
  }
}
