package com.jetbrains.rider.projectView.actions.solutionFilters

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.projectView.SolutionManager

suspend fun openSolutionFilter(project: Project, file: VirtualFile): Project? =
  SolutionManager.openExistingSolution(project, false, file)
