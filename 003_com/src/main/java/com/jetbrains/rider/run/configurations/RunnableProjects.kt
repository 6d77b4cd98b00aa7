package com.jetbrains.rider.run.configurations

import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.RunnableProjectsModel
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.solution

fun getRunnableProjectsModelIfAvailable(project: Project): RunnableProjectsModel? =
    if (project.isDisposed) null else project.solution.runnableProjectsModel
