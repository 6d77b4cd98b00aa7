// Stand-in for the platform's tree model listener whose methods do nothing until overridden.
package com.intellij.util.ui.tree

import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener

abstract class TreeModelAdapter : TreeModelListener {
  override fun treeNodesChanged(e: TreeModelEvent) {}
  override fun treeNodesInserted(e: TreeModelEvent) {}
  override fun treeNodesRemoved(e: TreeModelEvent) {}
  override fun treeStructureChanged(e: TreeModelEvent) {}
}
