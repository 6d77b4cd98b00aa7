// Stand-in host: the Go to File popup (the platform's, not in the tree): it makes the parts' go-to-file item providers and searches with them, and asks the registered go-to host which file holds a document that the backend names.
package standin

import com.intellij.ide.actions.GotoFileItemProvider
import com.intellij.ide.util.gotoByName.ChooseByNameViewModel
import com.intellij.ide.util.gotoByName.GotoFileModel
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.jetbrains.rdclient.gotoType.GotoHost
import com.jetbrains.rider.model.RdProjectFileDocumentId
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/**
 * The pattern is the setting standin.search.pattern, standin.goto.everywhere=true searches everywhere; the go-to host is asked
 * about each document of the backend's project model (the solution's, or the files standin.projectModel.files=A.cs,... names),
 * or about standin.goto.document=<project model id>:<path>.
 */
object GotoFileJobs {
  fun jobs(): List<Job> {
    val providers = PartClasses.all.mapNotNull { (plugin, name) -> PartClasses.load(name)?.let { plugin to it } }
      .filter { (_, c) -> c != GotoFileItemProvider::class.java && GotoFileItemProvider::class.java.isAssignableFrom(c) }
    val hosts = Host.projectServices.filter { it.serviceInterface == GotoHost::class.java.name }
    return providers.map { (plugin, cls) -> Job("gotoFile:" + cls.simpleName, plugin) { p -> search(p, cls) } } +
           hosts.map { s -> Job("gotoHost:" + s.implementation.substringAfterLast('.'), s.plugin) { p -> containingFile(p) } }
  }

  private fun search(project: Project, cls: Class<*>): String {
    val provider = cls.getConstructor(Project::class.java, PsiElement::class.java, GotoFileModel::class.java)
      .newInstance(project, null, GotoFileModel(project)) as GotoFileItemProvider
    BackendProjectModel.addFiles(project)
    val pattern = System.getProperty("standin.search.pattern", "")
    val everywhere = System.getProperty("standin.goto.everywhere").toBoolean()
    val popup = object : ChooseByNameViewModel {
      override fun getProject() = project
      override fun isSearchInAnyPlace() = everywhere
    }
    val found = ArrayList<String>()
    provider.filterElements(popup, pattern, everywhere, EmptyProgressIndicator()) { found += ((it as? PsiFileSystemItem)?.virtualFile?.path ?: it.toString()); true }
    return "go to file '$pattern' (everywhere: $everywhere) with ${cls.simpleName}: ${found.size} files" + found.joinToString("") { "\n  $it" }
  }

  private fun containingFile(project: Project): String {
    val host = GotoHost.getInstance(project)
    BackendProjectModel.addFiles(project)
    val entities = WorkspaceModel.getInstance(project).currentSnapshot.entities(Instances.loadClass("com.jetbrains.rider.projectView.workspace.ProjectModelEntity").asSubclass(WorkspaceEntity::class.java))
      .map { e -> e.javaClass.getMethod("getId").invoke(e) as Int to ((e.javaClass.getMethod("getUrl").invoke(e) as VirtualFileUrl?)?.presentableUrl ?: "") }.sortedBy { it.first }.toList()
    val asked = System.getProperty("standin.goto.document")?.let { listOf(it.substringBefore(':').toInt() to it.substringAfter(':')) } ?: entities
    if (asked.isEmpty()) return "${host.javaClass.simpleName}: the project model holds nothing to ask about (a folder without project files; standin.goto.document=<id>:<path> names a document)"
    return "${host.javaClass.simpleName}, asked about ${asked.size} documents:" + asked.joinToString("") { (id, path) ->
      "\n  document $id:$path is in " + (host.getItemContainingFile(RdProjectFileDocumentId(id, path))?.path ?: "no file of the workspace model")
    }
  }
}
