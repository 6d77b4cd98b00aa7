// Stand-in for the platform's project roots: a file is in the project's content when it lies in the project's folder.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class ProjectFileIndex(private val project: Project) {
  fun isInContent(file: VirtualFile): Boolean = project.basePath?.let { file.path.startsWith(it.replace('\\', '/')) } ?: false
}

class ProjectRootManager(val project: Project) {
  val fileIndex: ProjectFileIndex = ProjectFileIndex(project)

  companion object {
    @JvmStatic fun getInstance(project: Project): ProjectRootManager = ProjectRootManager(project)
  }
}
