/*
 * Helpers for the Roslyn syntax visualizer tool window: find its panel, ask the backend model to
 * load a node's children while the panel shows an updating state, and read the caret offset and
 * document id of the selected editor.
 */
package com.jetbrains.rider.roslyn.visualizer.tree.utils

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rdclient.document.getDocumentId
import com.jetbrains.rider.roslyn.RoslynHost
import com.jetbrains.rider.roslyn.visualizer.tree.RoslynSyntaxTreeEntry
import com.jetbrains.rider.roslyn.visualizer.window.RoslynVisualizerPanel

fun getRoslynPanel(project: Project): RoslynVisualizerPanel? {
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("RoslynVisualizer")
    if (toolWindow == null) {
        return null
    }
    // Null comes back only when the tool window is missing; if it exists but has no
    // RoslynVisualizerPanel content, first() throws NoSuchElementException instead.
    return toolWindow
        .contentManager
        .contents
        .filter { it.component is RoslynVisualizerPanel }
        .first()
        .component as RoslynVisualizerPanel
}

suspend fun loadChildrenOfNode(node: RoslynSyntaxTreeEntry, project: Project) {
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("RoslynVisualizer") ?: return
    val model = RoslynHost.getInstance(toolWindow.project).model
    val roslynPanel: RoslynVisualizerPanel = getRoslynPanel(toolWindow.project) ?: return

    // The updating state brackets the suspending backend request, which is keyed by
    // node.pathToNode and bound to the project lifetime; valueOrThrow throws if the syntax tree
    // model has no value yet.
    roslynPanel.startUpdating()
    model.roslynSyntaxTree.valueOrThrow.loadChildrenOfNode.startSuspending(
        toolWindow.project.lifetime,
        node.pathToNode,
    )
    roslynPanel.stopUpdating()

}

fun getCaretPosition(project: Project): Pair<Int, RdDocumentId?> {
    val fileEditorManager = FileEditorManager.getInstance(project)
    val textEditor = fileEditorManager.selectedTextEditor
    if (textEditor != null) {
        val model = textEditor.caretModel
        val document = textEditor.getDocument()
        // The id can be null, so callers must handle a null second element even when the offset is
        // valid.
        val documentId =  document.getDocumentId(project)
        val offset = model.offset
        return Pair(offset, documentId)
    }
    // With no selected text editor, offset -1 and a null id mark the caret position as
    // unavailable.
    return Pair(-1, null)
}
