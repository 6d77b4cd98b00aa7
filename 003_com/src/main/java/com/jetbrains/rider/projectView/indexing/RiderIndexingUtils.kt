/*
 * Makes changed indexing rules visible: it drops the workspace file index's computed state,
 * refreshes the presentation of every open editor file, and updates the project view from its
 * root.
 */
package com.jetbrains.rider.projectView.indexing

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.project.Project
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndex
import com.intellij.workspaceModel.core.fileIndex.impl.WorkspaceFileIndexEx
import com.jetbrains.rider.projectView.views.updateAllFromRoot

fun updateIndexRules(project: Project) {
    val workspaceFileIndex = WorkspaceFileIndex.getInstance(project) as WorkspaceFileIndexEx
    workspaceFileIndex.reset()
    val instance = FileEditorManagerEx.getInstanceEx(project)
    instance.openFiles.forEach { instance.updateFilePresentation(it) }
    updateAllFromRoot(ProjectView.getInstance(project))
}
