package com.jetbrains.rider.projectView.moveProviders.impl

import com.intellij.openapi.project.Project
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getId

/** Where new items go relative to [entity]: the id of that project model node (null when it has none). */
fun createCommandRelativeToItem(entity: ProjectModelEntity, project: Project): Int? = entity.getId(project)
