package com.jetbrains.rider.settings.codeCleanup

import com.jetbrains.rider.model.CleanupProfileItem
import java.awt.Component
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeCellRenderer

class ProfileActionRenderer : DefaultTreeCellRenderer() {
  override fun getTreeCellRendererComponent(tree: JTree?, value: Any?, sel: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean): Component {
    val item = (value as? DefaultMutableTreeNode)?.userObject
    val text = if (item is CleanupProfileItem) item.description else item?.toString() ?: ""
    return super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus)
  }
}
