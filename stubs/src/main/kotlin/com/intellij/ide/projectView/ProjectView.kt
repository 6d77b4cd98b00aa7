// Stand-in for the platform's project view: its current pane and the tree in it.
package com.intellij.ide.projectView

import com.intellij.openapi.project.Project
import javax.swing.JTree

open class ProjectViewPane {
  open val tree: JTree = JTree()
}

open class ProjectView(val project: Project) {
  var currentProjectViewPane: ProjectViewPane = ProjectViewPane()

  companion object {
    private val views = java.util.concurrent.ConcurrentHashMap<Project, ProjectView>()
    @JvmStatic fun getInstance(project: Project): ProjectView = views.getOrPut(project) { ProjectView(project) }
  }
}
