/*
 * Lets registered ProjectModelViewExtensions refine a selection of project model entities and map
 * a virtual file to a view element or a parent entity. Filtering passes the list through every
 * extension in turn, so each one sees the output of the one before it. Both lookups return the
 * first extension answer that qualifies. The parent lookup falls back to the workspace model,
 * climbing the directory chain until some entity matches. Solution and solution folder entities
 * are never returned as parent nodes.
 */
package com.jetbrains.rider.projectView

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.projectView.workspace.isSolution
import com.jetbrains.rider.projectView.workspace.isSolutionFolder

fun List<ProjectModelEntity>.filterProjectModelEntitiesBeforeOperation(project: Project): List<ProjectModelEntity> {
    // Lists with fewer than two entries come back unchanged without consulting any extension.
    if (size < 2)
        return this

    var result: List<ProjectModelEntity> = this
    // Extensions are chained, so their registration order can change the final list.
    ProjectModelViewExtensions.EP_NAME.getExtensions(project).forEach { result = it.filterProjectModelNodesBeforeOperation(result) }
    return result
}

fun getBestProjectModelElement(project: Project, targetLocation: VirtualFile?): ProjectElementView? {
    if (targetLocation == null)
        return null

    // The first non-null answer wins, and later extensions are not asked.
    ProjectModelViewExtensions.EP_NAME.getExtensions(project).forEach {
        val result = it.getBestProjectModelElement(targetLocation)
        if (result != null) {
            // This check runs only when JVM assertions are enabled.
            assert(result.virtualFile == targetLocation) { "Node should have the same virtual file as specified" }
            return result
        }
    }
    return null
}

fun getBestParentProjectModelNode(project: Project, targetLocation: VirtualFile?): ProjectModelEntity? {
    if (targetLocation == null)
        return null

    ProjectModelViewExtensions.EP_NAME.getExtensions(project).forEach {
        val result = it.getBestParentProjectModelNode(targetLocation)
        // A null, solution or solution folder result is skipped, and the next extension is tried.
        if (isProjectModelNode(result))
            return result
    }

    // The workspace model is used only when no extension produced a usable node.
    return findProjectModelEntity(WorkspaceModel.getInstance(project), project, targetLocation)
}

// Walks up the parent chain until a file maps to at least one project model entity
private fun findProjectModelEntity(workspaceModel: WorkspaceModel, project: Project, virtualFile: VirtualFile): ProjectModelEntity? {
    val results = getProjectModelEntities(workspaceModel, virtualFile, project)
    if (results.isEmpty()) {
        if (virtualFile.parent == null)
            return null

        return findProjectModelEntity(workspaceModel, project, virtualFile.parent)
    }

    // When several entities match, solutions are dropped and a result is kept only if exactly one
    // remains. For example, a solution plus a project gives the project, while two projects give
    // null with no further climbing.
    val result = results.singleOrNull() ?: results.filter { !isSolution(it) }.singleOrNull()

    return if (isProjectModelNode(result)) result else null
}

private fun isProjectModelNode(entity: ProjectModelEntity?): Boolean {
    return entity != null && !isSolutionFolder(entity) && !isSolution(entity)
}
