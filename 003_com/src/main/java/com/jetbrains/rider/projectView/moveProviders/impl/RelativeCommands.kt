package com.jetbrains.rider.projectView.moveProviders.impl

import com.intellij.openapi.project.Project
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getId

fun createCommandRelativeToItem(entity: ProjectModelEntity, project: Project): Int? = entity.getId(project)
