package com.jetbrains.rider.unitTesting.trees

import com.intellij.util.ui.tree.AbstractTreeModel
import com.jetbrains.rider.unitTesting.trees.nodes.RiderUnitTestNode
import java.util.concurrent.ConcurrentHashMap
import javax.swing.tree.TreePath

/**
 * The Swing model of a unit-test tree: one node object per protocol id, so paths stay valid across
 * updates.
 */
class RiderUnitTestTreeModel(private val descriptor: RiderUnitTestTreeDescriptor) : AbstractTreeModel() {
    private val nodes = ConcurrentHashMap<Int, RiderUnitTestNode>()
    val root: RiderUnitTestNode = RiderUnitTestNode(descriptor, null, ::nodeOf)

    fun nodeOf(id: Int): RiderUnitTestNode = nodes.getOrPut(id) { RiderUnitTestNode(descriptor, id, ::nodeOf) }

    override fun getRoot(): Any = root
    override fun getChild(parent: Any?, index: Int): Any? = (parent as? RiderUnitTestNode)?.children?.getOrNull(index)
    override fun getChildCount(parent: Any?): Int = (parent as? RiderUnitTestNode)?.children?.size ?: 0
    override fun isLeaf(node: Any?): Boolean = node != root && (node as? RiderUnitTestNode)?.descriptor?.hasChildren != true
    override fun getIndexOfChild(parent: Any?, child: Any?): Int = (parent as? RiderUnitTestNode)?.children?.indexOf(child) ?: -1

    fun pathOf(id: Int?): TreePath? {
        if (id == null) return TreePath(root)
        val node = descriptor.getNodeById(id) ?: return null
        return pathOf(node.parentId)?.pathByAddingChild(nodeOf(id))
    }

    fun update(id: Int?, structure: Boolean) {
        val path = pathOf(id) ?: return
        if (structure) treeStructureChanged(path, null, null)
        else {
            val parent = path.parentPath ?: return treeStructureChanged(path, null, null)
            val index = getIndexOfChild(parent.lastPathComponent, path.lastPathComponent)
            if (index >= 0) treeNodesChanged(parent, intArrayOf(index), arrayOf(path.lastPathComponent))
        }
    }

    fun forgetRemoved() {
        nodes.keys.removeIf { descriptor.getNodeById(it) == null }
    }
}
