// Stand-in host: the Find in Files dialog (the platform's, not in the tree) asks each registered find-model extension for the files it adds to a search in a folder outside the project.
package standin

import com.intellij.find.FindModel
import com.intellij.find.FindModelExtension
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import java.io.File

/**
 * The folder searched is the setting standin.find.root (default: the project folder), the file mask standin.find.mask.
 * The scope is the one that the extension's part offers for a folder: its search scope class made from a project and a folder.
 */
object FindInFilesJob : JobKind(FindModelExtension.EP_NAME.name, "findInFiles") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.')

  override fun run(project: Project, reg: Registration): String {
    val extension = ExtensionInstances.instance(reg) as FindModelExtension
    val root = File(project.basePath!!).resolve(System.getProperty("standin.find.root", "."))
    val folder = LocalFileSystem.getInstance().findFileByIoFile(root.canonicalFile) ?: return "no folder $root"
    val scopeClass = PartClasses.all.filter { it.first == reg.plugin }.mapNotNull { PartClasses.load(it.second) }.firstOrNull { c ->
      GlobalSearchScope::class.java.isAssignableFrom(c) && c.constructors.any { it.parameterTypes.contentEquals(arrayOf(Project::class.java, VirtualFile::class.java)) }
    } ?: return "the part offers no search scope for a folder"
    val model = FindModel()
    model.customScope = scopeClass.getConstructor(Project::class.java, VirtualFile::class.java).newInstance(project, folder) as GlobalSearchScope
    model.fileFilter = System.getProperty("standin.find.mask")
    val files = ArrayList<VirtualFile>()
    val handled = extension.iterateAdditionalFiles(model, project) { files += it; true }
    return "search in ${(model.customScope as GlobalSearchScope).getDisplayName()} (${scopeClass.simpleName}, mask ${model.fileFilter ?: "none"}): " +
           (if (!handled) "not handled by the extension" else "${files.size} files outside the index" +
            files.joinToString("") { "\n  ${it.path}" })
  }
}
