package com.jetbrains.rider.roslyn.visualizer.tree.listeners

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.jetbrains.rider.roslyn.visualizer.tree.utils.getRoslynPanel
import java.io.File

/**
 * Asks the visualizer for a new tree when another supported file is selected, or when the backend
 * tells that the shown file has changed.
 */
class RoslynDocumentListener(private val project: Project) : FileEditorManagerListener {
    override fun selectionChanged(event: FileEditorManagerEvent) {
        val file = event.newFile ?: return
        val panel = getRoslynPanel(project) ?: return
        if (panel.isFileExtensionSupported(file)) panel.updateRoslynSyntaxTree(file.path)
    }

    /** Only the file in the selected editor is shown, so a change of any other file is ignored. */
    fun handleFileChanged(file: File) {
        val selected = FileEditorManager.getInstance(project).selectedTextEditor?.virtualFile ?: return
        if (File(selected.path).absoluteFile != file.absoluteFile) return
        getRoslynPanel(project)?.updateRoslynSyntaxTree(selected.path)
    }
}
