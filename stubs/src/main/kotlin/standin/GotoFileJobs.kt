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

/**
 * The pattern is the setting standin.search.pattern, standin.goto.everywhere=true searches everywhere; the go-to host is asked
 * about the document standin.goto.document=<project model id>:<path>; the backend's project model holds the folder (id 1) and the
 * project files named by standin.projectModel.files=A.cs,... (ids 2...).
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
    val named = System.getProperty("standin.goto.document") ?: return "${host.javaClass.simpleName}: set standin.goto.document=<project model id>:<path> to ask it"
    val inModel = System.getProperty("standin.projectModel.files").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
    if (inModel.isNotEmpty()) XcAssetsSyncJob.addToProjectModel(project, com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(java.io.File(project.basePath!!))!!, inModel)
    val id = RdProjectFileDocumentId(named.substringBefore(':').toInt(), named.substringAfter(':'))
    val file = host.getItemContainingFile(id)
    return "${host.javaClass.simpleName}: document $named is in " + (file?.path ?: "no file of the workspace model")
  }
}
