package com.jetbrains.rider.projectView

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity

interface ProjectElementView {
    val virtualFile: VirtualFile?
}

/**
 * Lets a plugin narrow the nodes an operation applies to, and tell which element or node stands for
 * a file.
 */
interface ProjectModelViewExtensions {
    fun filterProjectModelNodesBeforeOperation(entities: List<ProjectModelEntity>): List<ProjectModelEntity> = entities
    fun getBestProjectModelElement(targetLocation: VirtualFile): ProjectElementView? = null
    fun getBestParentProjectModelNode(targetLocation: VirtualFile): ProjectModelEntity? = null

    companion object {
        val EP_NAME = ExtensionPointName<ProjectModelViewExtensions>("com.intellij.rider.projectModelViewExtensions")
    }
}
