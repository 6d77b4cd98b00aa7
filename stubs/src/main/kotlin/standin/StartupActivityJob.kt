// Stand-in host: runs a registered project startup activity again, as on opening the project, and prints the content and excluded roots that the workspace file index then holds.
package standin

import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndex
import com.intellij.workspaceModel.core.fileIndex.impl.WorkspaceFileIndexEx

object StartupActivityJob : JobKind("com.intellij.postStartupActivity", "startupActivity") {
  override fun run(project: Project, reg: Registration): String {
    kotlinx.coroutines.runBlocking { (ExtensionInstances.instance(reg) as ProjectActivity).execute(project) }
    StateJobs.settle(project)
    return "${reg.implementation!!.substringAfterLast('.')} ran; " + fileIndexRoots(project)
  }

  /** A path in the project folder from the folder ("/A.cs", or "." for the folder); any other path in full. */
  private fun relative(path: String, base: String): String = when {
    path == base -> "."
    path.startsWith("$base/") -> path.removePrefix(base)
    else -> path
  }

  fun fileIndexRoots(project: Project): String {
    val sets = (WorkspaceFileIndex.getInstance(project) as WorkspaceFileIndexEx).fileSets()
    val base = project.basePath.orEmpty().replace('\\', '/')
    val lines = sets.map { (if (it.excluded) "excluded " else "${it.kind?.name?.lowercase()} ") + relative(it.root.presentableUrl, base) }
    return "the file index holds " +
           (if (lines.isEmpty()) "no roots" else lines.sorted().joinToString("") { "\n  $it" })
  }
}
