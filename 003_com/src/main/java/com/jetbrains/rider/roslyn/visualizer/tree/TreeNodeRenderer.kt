package com.jetbrains.rider.roslyn.visualizer.tree

import com.intellij.ui.JBColor
import java.awt.Component
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeCellRenderer

/**
 * Colours the visualizer's nodes by what they are: syntax nodes in the default colour, tokens in
 * green and trivia in grey.
 */
class TreeNodeRenderer : DefaultTreeCellRenderer() {
    override fun getTreeCellRendererComponent(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean,
                                              leaf: Boolean, row: Int, hasFocus: Boolean): Component {
        val component = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus)
        val entry = (value as? DefaultMutableTreeNode)?.userObject as? RoslynSyntaxTreeEntry ?: return component
        if (!selected) {
            foreground = when {
                entry.isTrivia -> JBColor.GRAY
                entry.isToken -> JBColor.GREEN
                else -> foreground
            }
        }
        return component
    }
}
