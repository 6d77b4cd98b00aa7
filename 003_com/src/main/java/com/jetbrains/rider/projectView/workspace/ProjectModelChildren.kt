package com.jetbrains.rider.projectView.workspace

import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.backend.workspace.WorkspaceModel

/** The entities right below this one, in the current model of the open project that holds it. */
fun findChildrenEntities(entity: ProjectModelEntity): List<ProjectModelEntity> {
    val id = entity.id
    return ProjectManager.openProjects.asSequence()
        .map { WorkspaceModel.getInstance(it).currentSnapshot.entities(ProjectModelEntity::class.java).toList() }
        .firstOrNull { entities -> entities.any { it === entity } }
        ?.filter { it.parentEntity?.id == id }
        .orEmpty()
}
