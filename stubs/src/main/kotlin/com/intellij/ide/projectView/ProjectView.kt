// Stand-in for the platform's project view: its current pane (the first registered one) and the tree in it.
package com.intellij.ide.projectView

import com.intellij.openapi.project.Project
import javax.swing.JTree

open class ProjectViewPane {
  open val tree: JTree = JTree()
}

open class ProjectView(val project: Project) {
  /** The first pane the parts register (projectViewPane), made for this project; a plain one when none is registered. */
  var currentProjectViewPane: ProjectViewPane = standin.Host.also { it.boot() }.extensions("com.intellij.projectViewPane").firstNotNullOfOrNull { it.implementation }
    ?.let { standin.Instances.create(standin.Instances.loadClass(it), project) as ProjectViewPane } ?: ProjectViewPane()

  companion object {
    private val views = java.util.concurrent.ConcurrentHashMap<Project, ProjectView>()
    @JvmStatic fun getInstance(project: Project): ProjectView = views.getOrPut(project) { ProjectView(project) }
  }
}
