// Stand-in host: what the project-model actions and the solution view's listener come to, as the user would see it: the projects open after a solution is opened, the solution filter the backend wrote, and the view's selection after the backend renames a node.
package standin

import com.intellij.ide.projectView.ProjectView
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.ProjectModelTasks
import com.jetbrains.rider.model.RdRenameProjectElementEvent
import com.jetbrains.rider.model.projectModelTasks
import java.io.File
import javax.swing.tree.DefaultMutableTreeNode

/** The rename is the setting standin.rename=<new name>, of the first node that standin.selection selects. */
object ProjectModelJobs {
  fun openProjects(): Set<Project> = ProjectManager.openProjects.toSet()

  /** Waits (15 s at most) for a project to open besides [before]. */
  private fun opened(before: Set<Project>): List<Project> {
    val deadline = System.currentTimeMillis() + 15_000
    while (System.currentTimeMillis() < deadline) {
      val new = openProjects() - before
      if (new.isNotEmpty()) return new.toList()
      Thread.sleep(50)
    }
    return emptyList()
  }

  private fun describe(projects: Collection<Project>): String = projects.joinToString("") { p ->
    val manager = Instances.loadClass("com.jetbrains.rider.projectView.SolutionManager")
    val solution = manager.getMethod("getSolutionPathByProjectDir", java.nio.file.Path::class.java).invoke(manager.getField("INSTANCE").get(null), File(p.basePath!!).toPath())
    "\n  ${p.name} at ${p.basePath}" + (solution?.let { " (solution $it)" } ?: "")
  }

  /** What came of a project-model action: the projects it opened, the solution filter it wrote or changed. */
  fun after(project: Project, id: String, before: Set<Project>): String {
    val tasks = Solution.of(project).projectModelTasks
    return when (id) {
      "RiderOpenSolution" -> {
        val chosen = System.getProperty("standin.fileChooser")?.let { File(it) }?.let { if (it.isAbsolute) it else File(project.basePath, it.path) }
        if (chosen == null) "\nno file was chosen: the run names it with standin.fileChooser=<path>"
        else if (!chosen.exists()) "\nno file was chosen: there is no $chosen"
        else opened(before).let { if (it.isEmpty()) "\nno project was opened" else "\nopened:" + describe(it) } + "\nopen projects:" + describe(openProjects())
      }
      "SaveAsSolutionFilter" -> tasks.saveAsSolutionFilter.requests.lastOrNull()?.let { command ->
        val file = File((command as com.jetbrains.rider.model.SaveAsSolutionFilterCommand).solutionFilterPath)
        (if (file.isFile) "\n${file.path}:\n${file.readText().trimEnd()}" else "\nno solution filter was written") + opened(before).let { if (it.isEmpty()) "" else "\nopened:" + describe(it) }
      } ?: ""
      "RemoveFromSolutionFilter" -> if (tasks.removeProjectsFromSolutionFilter.requests.isEmpty()) "" else
        BackendProjectModel.solutionFile(File(project.basePath!!))?.let { "\n${it.path}:\n${it.readText().trimEnd()}" }.orEmpty() + "\nthe solution view shows:" + tree(project)
      else -> ""
    }
  }

  /** The solution view's nodes, indented, the selected one marked. */
  private fun tree(project: Project): String {
    val out = StringBuilder()
    FrontendBackend.onEdt {
      val tree = ProjectView.getInstance(project).currentProjectViewPane.tree
      fun walk(node: Any, depth: Int) {
        val path = javax.swing.tree.TreePath((node as DefaultMutableTreeNode).path)
        if (node.userObject != null) out.append("\n  ").append("  ".repeat(depth)).append(node.userObject).append(if (tree.selectionPath == path) "  <- selected" else "")
        for (i in 0 until node.childCount) walk(node.getChildAt(i), depth + 1)
      }
      walk(tree.model.root, 0)
    }
    return out.toString()
  }

  /** For the solution view's listener: the backend renames the selected node and tells the frontend; the view's selection after. */
  fun rename(project: Project, model: Any): String {
    if (model !is ProjectModelTasks) return ""
    val newName = System.getProperty("standin.rename") ?: return "\n(standin.rename=<new name> renames the first node standin.selection selects)"
    val workspace = WorkspaceModel.getInstance(project)
    val lookup = Instances.loadClass("com.jetbrains.rider.projectView.workspace.ProjectModelEntityKt")
      .getMethod("getProjectModelEntitiesOf", WorkspaceModel::class.java, com.intellij.openapi.vfs.VirtualFile::class.java, Project::class.java)
    val entity = BackendSolution.selection(project).orEmpty().flatMap { lookup.invoke(null, workspace, it, project) as List<*> }.firstOrNull() as WorkspaceEntity?
                 ?: return "\nno node of the project model is selected (standin.selection names the file to rename)"
    val pane = ProjectView.getInstance(project).currentProjectViewPane
    FrontendBackend.onEdt { pane.javaClass.getMethod("select", entity.javaClass, com.intellij.openapi.vfs.VirtualFile::class.java, Boolean::class.javaPrimitiveType).invoke(pane, entity, null, false) }
    val before = tree(project)
    try {
      BackendProjectModel.rename(project, entity, newName)
    } catch (e: IllegalStateException) {
      return "\nthe backend refuses to rename it: ${e.message}"
    }
    val id = entity.javaClass.getMethod("getId").invoke(entity) as Int
    FrontendBackend.onEdt { model.projectElementRenamed.fire(RdRenameProjectElementEvent(id, newName)) }
    val deadline = System.currentTimeMillis() + 5000
    var after = tree(project)
    while (!after.contains("$newName  <- selected") && System.currentTimeMillis() < deadline) { Thread.sleep(50); after = tree(project) }
    return "\nbefore the rename:$before\nthe backend renamed node $id to $newName; after:$after"
  }
}
