package com.jetbrains.rider.projectView.actions

import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.riderSolutionLifecycle
import com.jetbrains.rider.projectView.solution

/** True once the backend has loaded the solution's project model; actions on it wait for that. */
@JvmName("isProjectModelReadyOf")
fun Project.isProjectModelReady(): Boolean = !isDisposed && solution.riderSolutionLifecycle.isProjectModelReady.value

fun isProjectModelReady(project: Project): Boolean = project.isProjectModelReady()
