// Stand-in for the platform's extended project manager: opens a folder as a project with an open task.
package com.intellij.openapi.project.ex

import com.intellij.ide.impl.OpenProjectTask
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import java.nio.file.Path

class ProjectManagerEx {
  /** Opens the folder as a project; the task's beforeInit runs on the project before it is returned. */
  suspend fun openProjectAsync(projectStoreBaseDir: Path, options: OpenProjectTask): Project? {
    val project = ProjectManager.open(projectStoreBaseDir.toFile())
    options.beforeInit?.invoke(project)
    options.projectToClose?.let { ProjectManager.close(it) }
    return project
  }

  companion object {
    private val instance = ProjectManagerEx()
    @JvmStatic fun getInstanceEx(): ProjectManagerEx = instance
  }
}
