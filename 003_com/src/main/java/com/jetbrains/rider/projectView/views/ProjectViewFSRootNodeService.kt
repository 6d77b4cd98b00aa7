package com.jetbrains.rider.projectView.views

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.projectView.solutionDirectory

/**
 * The folder at the root of the file-system view: the repository that holds the solution, or the
 * solution folder when it lies in none.
 */
@Service(Service.Level.PROJECT)
class ProjectViewFSRootNodeService(private val project: Project) {
  val root: VirtualFile?
    get() {
      val solutionDirectory = project.solutionDirectory.absoluteFile
      val repositoryRoot = generateSequence(solutionDirectory) { it.parentFile }.firstOrNull { it.resolve(".git").exists() }
      return LocalFileSystem.getInstance().findFileByIoFile(repositoryRoot ?: solutionDirectory)
    }

  companion object {
    fun getInstance(project: Project): ProjectViewFSRootNodeService = project.getService(ProjectViewFSRootNodeService::class.java)
  }
}
