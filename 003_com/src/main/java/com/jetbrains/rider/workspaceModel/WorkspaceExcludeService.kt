package com.jetbrains.rider.workspaceModel

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import java.io.File

/**
 * Tells whether the user excluded a URL from the content, directly or through a folder above it.
 */
@Service(Service.Level.PROJECT)
class WorkspaceExcludeService(private val project: Project) {
  fun isExcluded(url: VirtualFileUrl): Boolean {
    val file = File(url.url.removePrefix("file://"))
    val excludes = WorkspaceUserModelUpdater.getInstance(project).explicitExcludes
    return generateSequence(file) { it.parentFile }.any { it in excludes }
  }

  companion object {
    fun getInstance(project: Project): WorkspaceExcludeService = project.getService(WorkspaceExcludeService::class.java)
  }
}
