package com.jetbrains.rider.projectView.actions

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getId
import com.jetbrains.rider.projectView.workspace.isProject
import com.jetbrains.rider.projectView.workspace.isSolution
import com.jetbrains.rider.projectView.workspace.isSolutionFolder
import com.jetbrains.rider.projectView.workspace.isUnloadedProject

/**
 * Collects the ids of the loaded and unloaded projects among the given entities; a solution or a
 * solution folder stands for all the projects under it.
 */
class ProjectEntitiesCollector(private val project: Project) {
    val projectIds = LinkedHashSet<Int>()
    val unloadedProjectIds = LinkedHashSet<Int>()

    fun visit(entities: List<ProjectModelEntity>) {
        for (entity in entities) visit(entity)
    }

    private fun visit(entity: ProjectModelEntity) {
        when {
            entity.isProject() -> entity.getId(project)?.let { projectIds += it }
            entity.isUnloadedProject() -> entity.getId(project)?.let { unloadedProjectIds += it }
            entity.isSolution() || entity.isSolutionFolder() -> {
                val children = WorkspaceModel.getInstance(project).currentSnapshot.entities(ProjectModelEntity::class.java)
                    .filter { it.parentEntity?.id == entity.id }.toList()
                visit(children)
            }
        }
    }
}
