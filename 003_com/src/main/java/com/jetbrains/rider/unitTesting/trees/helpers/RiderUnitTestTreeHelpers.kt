package com.jetbrains.rider.unitTesting.trees.helpers

import com.intellij.ui.tree.TreeVisitor
import com.intellij.ui.treeStructure.Tree
import com.jetbrains.rider.unitTesting.trees.RiderUnitTestTreeDescriptor
import com.jetbrains.rider.unitTesting.trees.nodes.RiderUnitTestNode
import java.awt.datatransfer.StringSelection
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import javax.swing.event.TreeSelectionEvent
import javax.swing.event.TreeSelectionListener
import javax.swing.tree.TreePath

private fun RiderUnitTestTreeDescriptor.selectedIds(): List<Int> =
    tree.selectionPaths.orEmpty().mapNotNull { (it.lastPathComponent as? RiderUnitTestNode)?.id }

/**
 * Finds the node of one protocol id: it goes down only into the ancestors of that node.
 */
class RiderUnitTestTreeVisitor(private val descriptor: RiderUnitTestTreeDescriptor, private val id: Int) : TreeVisitor {
    private val ancestors: Set<Int> = generateSequence(descriptor.getNodeById(id)?.parentId) { descriptor.getNodeById(it)?.parentId }.toSet()

    override fun visit(path: TreePath): TreeVisitor.Action {
        val nodeId = (path.lastPathComponent as? RiderUnitTestNode)?.id ?: return TreeVisitor.Action.CONTINUE
        return when (nodeId) {
            id -> TreeVisitor.Action.INTERRUPT
            in ancestors -> TreeVisitor.Action.CONTINUE
            else -> TreeVisitor.Action.SKIP_CHILDREN
        }
    }
}

class RiderUnitTestTreeSelectionListener(private val descriptor: RiderUnitTestTreeDescriptor) : TreeSelectionListener {
    override fun valueChanged(e: TreeSelectionEvent) {
        descriptor.evaluate(descriptor.selectedIds())
    }
}

class RiderUnitTestTreeKeyListener(private val tree: Tree) : KeyAdapter() {
    override fun keyPressed(e: KeyEvent) {
        if (e.keyCode != KeyEvent.VK_ENTER) return
        val path = tree.selectionPath ?: return
        if (tree.isExpanded(path)) tree.collapsePath(path) else tree.expandPath(path)
        e.consume()
    }
}

class RiderUnitTestCopyProvider(private val descriptor: RiderUnitTestTreeDescriptor) {
    fun selectedText(): String =
        descriptor.selectedIds().mapNotNull { descriptor.getNodeById(it)?.descriptor?.text }.joinToString("\n")

    fun performCopy() {
        java.awt.Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(selectedText()), null)
    }
}
