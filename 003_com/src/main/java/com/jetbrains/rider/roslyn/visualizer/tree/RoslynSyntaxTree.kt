/*
 * Shows a syntax tree as a Swing tree and changes it in place from backend updates. Each node is
 * found by pathToNode, a list of child indexes starting at the root. Added or deleted nodes are
 * found through the parent that all but the last index reach; updated nodes use the full path.
 * From a caret offset, expandTree first waits until the tree version matches the editor's line
 * count. It then walks down through the spans that hold the caret, asking the backend to load each
 * visited node's children, and finally expands, scrolls to and selects the deepest match.
 */
package com.jetbrains.rider.roslyn.visualizer.tree

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.treeStructure.Tree
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rdclient.document.getDocumentId
import com.jetbrains.rider.model.RdRoslynSyntaxItemFrontend
import com.jetbrains.rider.roslyn.RoslynHost
import com.jetbrains.rider.roslyn.visualizer.bundles.RoslynVisualizerBundle
import java.awt.event.MouseListener
import java.util.Collections
import java.util.concurrent.CancellationException
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel
import kotlin.collections.iterator
import kotlinx.coroutines.delay

class RoslynSyntaxTree(treeModel: DefaultTreeModel, private val toolWindow: ToolWindow) : Tree(treeModel){
    private var listener: MouseListener? = null
    /**
     * Stays at -1 until updateTreeVersion is called; findPathFrom treats the tree as ready only
     * when this equals the document's line count.
     */
    private var currentTreeVersion = -1

    val version: Int
        get() = currentTreeVersion

    fun updateTreeVersion(newVersion: Int) {
        currentTreeVersion = newVersion
    }

    init {
        emptyText.text = RoslynVisualizerBundle.message("RoslynVisualizer.RoslynSyntaxTree.emptyText.default")
        selectionModel.selectionMode = TreeSelectionModel.SINGLE_TREE_SELECTION
        // A non-positive click count means mouse clicks never expand or collapse nodes.
        toggleClickCount = -1

        TreeUIHelper.getInstance().installTreeSpeedSearch(this)
    }

    /**
     * Walks all indexes but the last to reach the parent, then matches the child by entry id
     * instead of position. For path [0,2,5] it goes root→child 0→child 2 and searches that node's
     * children for id.
     */
    fun deleteNode(node: RdRoslynSyntaxItemFrontend, id: Int) {
        var searchedNode = model.root as DefaultMutableTreeNode
        for ((i, index) in node.pathToNode.withIndex()) {
            if (i != node.pathToNode.size-1) {
                if (index < searchedNode.childCount) {
                    // Copies the children into a new list at every step; an index past childCount
                    // throws instead of walking on.
                    searchedNode = Collections.list(searchedNode.children())[index] as DefaultMutableTreeNode
                } else {
                    throw IllegalStateException("Can not find node: [kind:${node.kind}, path:${node.pathToNode}, id: ${id}]")
                }
            }
        }
        // Children that are not DefaultMutableTreeNode are skipped; a child whose userObject is
        // not a RoslynSyntaxTreeEntry makes the cast throw.
        for (child in searchedNode.children()) {
            if (child is DefaultMutableTreeNode) {
                if ((child.userObject as RoslynSyntaxTreeEntry).id == id) {
                    // delete node
                    (model as DefaultTreeModel).removeNodeFromParent(child)
                    return
                }
            }
        }
        throw IllegalStateException("There is no such node to delete [kind:${node.kind}, path:${node.pathToNode}, id: ${id}]")
    }

    /**
     * Inserts at the position given by the last index under the parent the other indexes reach. An
     * empty pathToNode makes last() throw, and an out-of-range index makes getChildAt throw.
     */
    fun addNode(node: RoslynSyntaxTreeEntry) {
        var searchedNode = model.root as DefaultMutableTreeNode
        for ((i, index) in node.pathToNode.withIndex()) {
            if (i != node.pathToNode.size-1) {
                searchedNode = searchedNode.getChildAt(index) as DefaultMutableTreeNode
            }
        }
        (model as DefaultTreeModel).insertNodeInto(DefaultMutableTreeNode(node), searchedNode, node.pathToNode.last())
    }

    fun updateNode(node: RoslynSyntaxTreeEntry) {
        var searchedNode = model.root as DefaultMutableTreeNode
        // An empty path addresses the root itself: its entry is replaced and a change event is
        // sent.
        if (node.pathToNode.size == 0) {
            searchedNode.userObject = node
            (model as DefaultTreeModel).nodeChanged(searchedNode)
            return
        }

        for (index in node.pathToNode) {
            searchedNode = searchedNode.getChildAt(index) as DefaultMutableTreeNode
        }
        // A kind mismatch at the reached position is treated as a missing node.
        if ((searchedNode.userObject as RoslynSyntaxTreeEntry).kind != node.kind) {
            throw IllegalStateException("There is no such node to update [kind:${node.kind}, path:${node.pathToNode}, id: ${node.id}]")
        }

        // Unlike the root branch, no nodeChanged event is sent for this node here.
        searchedNode.userObject = node
    }

    /**
     * Every node on the found path except the last is expanded; the last is scrolled into view and
     * selected. For path [1,3] child 1 of the root is expanded and its child 3 is selected.
     */
    suspend fun expandTree(caretPosition: Int, fileId: RdDocumentId) {
        (findPath(this, caretPosition, fileId) ?: return).let {
            val lastNode = it.lastPathComponent as? DefaultMutableTreeNode ?: return
            val lastNodeInfo = lastNode.userObject as? RoslynSyntaxTreeEntry ?: return
            if (lastNodeInfo.pathToNode == null) return

            var currentNode = model.root as DefaultMutableTreeNode
            lastNodeInfo.pathToNode.forEachIndexed { index, location ->
                currentNode = currentNode.getChildAt(location) as DefaultMutableTreeNode
                if (currentNode.path != null) {
                    val currentNodePath = TreePath(currentNode.path)
                    if (index != lastNodeInfo.pathToNode.size - 1) {
                        this.expandPath(currentNodePath)
                    } else {
                        this.scrollPathToVisible(currentNodePath)
                        this.selectionPath = currentNodePath
                    }
                }
            }
        }
    }

    /**
     * Starts the recursive search at the root with an empty index path, which matches the root's
     * own entry.
     */
    private suspend fun findPath(tree: JTree, caretPosition: Int, fileId: RdDocumentId): TreePath? {
        val root = tree.model.root as DefaultMutableTreeNode
        val rootNodeTreePath = TreePath(root)
        return findPathFrom(tree, rootNodeTreePath, caretPosition, emptyList(), fileId)
    }

    private suspend fun findPathFrom(tree: JTree, parent: TreePath, caretPosition: Int, nodePath: List<Int>, fileId: RdDocumentId): TreePath? {
        val editor = FileEditorManager.getInstance(toolWindow.project).selectedTextEditor ?: return null
        val doc = editor.document

        // waiting for correct tree. There are 3 attempts, each attempt = 300ms delay
        var delayCount = 0
        // At most 3 waits of 300 ms each, so about 900 ms per visited node, before giving up with
        // null.
        while (version != doc.lineCount) {
            if (delayCount == 3) return null
            delay(300)
            delayCount++
        }

        // Stops the whole search if the user switched to another document while it waited.
        if (doc.getDocumentId(toolWindow.project) != fileId)
            throw CancellationException("Selected document has been changed.")

        val node = parent.lastPathComponent as DefaultMutableTreeNode
        val entry = node.userObject as RoslynSyntaxTreeEntry

        // A span ending on a line the document no longer has means the tree is stale.
        if (doc.lineCount <= entry.span.endLine)
            throw CancellationException("Selected document has been changed.")

        // Offsets are line start plus column: if startLine 2 starts at offset 30 and startColumn
        // is 4, start is 34.
        val start = doc.getLineStartOffset(entry.span.startLine) + entry.span.startColumn
        val end = doc.getLineStartOffset(entry.span.endLine) + entry.span.endColumn

        val roslynHost = RoslynHost.getInstance(toolWindow.project).model
        // Awaits the backend's child load for this node before the caret is checked, so this
        // happens even for nodes that turn out not to contain the caret.
        roslynHost.roslynSyntaxTree.valueOrThrow.loadChildrenOfNode.startSuspending(toolWindow.project.lifetime, nodePath)

        // Both ends are inclusive, so a caret right after the node's last character still matches.
        if (caretPosition !in start..end) return null
        if (node.childCount <= 0) return parent
        for ((index, child) in node.children().iterator().withIndex()) {
            val childNode = child as DefaultMutableTreeNode

            val childPath = parent.pathByAddingChild(childNode)

            // Each child gets its own copy so sibling paths don't share one list.
            val newPath = nodePath.toMutableList()
            newPath.add(index)
            val path = findPathFrom(tree, childPath, caretPosition, newPath, fileId)
            if (path != null) return path
        }
        // No child contains the caret, so this node is the deepest match.
        return parent
    }

    override fun shouldShowBusyIconIfNeeded(): Boolean {
        return true
    }

    override fun convertValueToText(value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean): String {
        if (value == null) return ""
        value as DefaultMutableTreeNode
        if (value.userObject == null) return ""
        val kind = (value.userObject as RoslynSyntaxTreeEntry).kind
        // Only the part after the last dot is shown: "A.B.Kind" displays as "Kind".
        return kind.split(".").last()
    }

    override fun addMouseListener(l: MouseListener?) {
        // Only the most recently added listener is kept in the field.
        listener = l
        super.addMouseListener(l)
    }
}
