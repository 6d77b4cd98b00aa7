package com.jetbrains.rider.roslyn.visualizer.tree.listeners

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.wm.ToolWindow
import com.jetbrains.rd.framework.startSuspending
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.roslyn.RoslynHost
import com.jetbrains.rider.roslyn.visualizer.tree.RoslynSyntaxTree
import com.jetbrains.rider.roslyn.visualizer.tree.RoslynSyntaxTreeEntry
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.tree.DefaultMutableTreeNode

/**
 * A click on a node asks the backend for the node's properties and selects the node's span in the
 * editor.
 */
class RoslynTreeClickListener(private val tree: RoslynSyntaxTree, private val toolWindow: ToolWindow) : MouseAdapter() {
    override fun mouseClicked(e: MouseEvent) {
        val path = tree.getPathForLocation(e.x, e.y) ?: return
        val entry = (path.lastPathComponent as? DefaultMutableTreeNode)?.userObject as? RoslynSyntaxTreeEntry ?: return
        val project = toolWindow.project
        val syntaxTree = RoslynHost.getInstance(project).model.roslynSyntaxTree.valueOrNull ?: return
        project.lifetime.launch { syntaxTree.requestNodeData.startSuspending(project.lifetime, entry.pathToNode) }
        val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return
        val document = editor.document
        if (entry.span.endLine >= document.lineCount) return
        val start = document.getLineStartOffset(entry.span.startLine) + entry.span.startColumn
        val end = document.getLineStartOffset(entry.span.endLine) + entry.span.endColumn
        editor.selectionModel.setSelection(start, end)
        editor.caretModel.moveToOffset(start)
    }
}
