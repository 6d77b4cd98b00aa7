package com.jetbrains.rider.roslyn.visualizer.tree.listeners

import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.roslyn.visualizer.tree.RoslynSyntaxTreeEntry
import com.jetbrains.rider.roslyn.visualizer.tree.utils.loadChildrenOfNode
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.tree.DefaultMutableTreeNode

class RoslynSyntaxTreeExpansionListener(private val toolWindow: ToolWindow) : TreeExpansionListener {
    override fun treeExpanded(event: TreeExpansionEvent) {
        val entry = (event.path.lastPathComponent as? DefaultMutableTreeNode)?.userObject as? RoslynSyntaxTreeEntry ?: return
        val project = toolWindow.project
        project.lifetime.launch { loadChildrenOfNode(entry, project) }
    }

    override fun treeCollapsed(event: TreeExpansionEvent) {}
}
