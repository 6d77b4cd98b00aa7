// Stand-in host: plays the "Select in Assembly Explorer" request for the file open in the editor (its caller, the Assembly Explorer, is not in the tree), with a recording target in place of the explorer's, and prints what it was asked to select.
package standin

import com.intellij.ide.SelectInContext
import com.intellij.ide.SelectInTarget
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import javax.swing.JPanel

/** The file is the project folder's first file, or the setting standin.selectIn.file (a path in the folder). */
object SelectInJob {
  private const val SERVICE = "com.jetbrains.rider.projectView.views.assemblyExplorer.SelectInAssemblyExplorerImpl"

  fun jobs(): List<Job> {
    if (PartClasses.load(SERVICE) == null) return emptyList()
    return listOf(Job("selectIn:SelectInAssemblyExplorerImpl", "003_com") { project -> run(project) })
  }

  private fun run(project: Project): String {
    val root = File(project.basePath!!)
    val io = System.getProperty("standin.selectIn.file")?.let { root.resolve(it) } ?: root.walk().filter { it.isFile }.sortedBy { it.path }.firstOrNull()
             ?: return "the project folder has no file to select"
    val file = LocalFileSystem.getInstance().findFileByIoFile(io) ?: return "no file $io"
    val editor = object : com.intellij.openapi.util.UserDataHolderBase(), FileEditor {
      override val component = JPanel()
      override val name = "Editor"
      override val file: VirtualFile = file
    }
    val service = project.getService(Instances.loadClass(SERVICE))
    val before = AssemblyExplorerSelectInTarget.selected.size
    service.javaClass.getMethod("selectIn", FileEditor::class.java, java.lang.Boolean.TYPE).invoke(service, editor, true)
    val busy = service.javaClass.methods.first { it.name.startsWith("isBusy") }
    val deadline = System.currentTimeMillis() + 5000
    while (busy.invoke(service) == true && System.currentTimeMillis() < deadline) Thread.sleep(20)
    val selected = AssemblyExplorerSelectInTarget.selected.drop(before)
    return "asked SelectInAssemblyExplorerImpl to select ${io.relativeTo(root)} (invoked manually): " +
           if (selected.isEmpty()) "no Assembly Explorer target can select it (it is in no project of the folder), so nothing is selected"
           else "the Assembly Explorer selected " + selected.joinToString()
  }
}

/** Stand-in for the Assembly Explorer's select-in target (its tool window is not in the tree): it takes a file of a project of the folder, and records it. */
class AssemblyExplorerSelectInTarget : SelectInTarget {
  override fun getToolWindowId(): String = "AssemblyExplorer"
  override fun canSelect(context: SelectInContext): Boolean = assemblyOf(context) != null

  override fun selectIn(context: SelectInContext, requestFocus: Boolean) {
    val element = (context.selectorInFile as? com.intellij.psi.PsiFile)?.let { "${it.name} (${it.javaClass.simpleName})" } ?: context.virtualFile.name
    selected += "$element in the assembly of ${assemblyOf(context)!!.name}" + if (requestFocus) ", focused" else ""
  }

  /** The nearest project file above the file. */
  private fun assemblyOf(context: SelectInContext): File? {
    val path = context.virtualFile.path
    return BackendSolution.projectFiles(File(context.project.basePath!!)).filter { path.startsWith(it.parentFile.path + "/") }.maxByOrNull { it.path.length }
  }

  companion object {
    val selected = java.util.concurrent.CopyOnWriteArrayList<String>()
  }
}
