// Stand-in host: plays the "Select in Assembly Explorer" request for the file open in the editor (its caller, the Assembly Explorer, is not in the tree) and prints which select-in targets could take it.
package standin

import com.intellij.ide.SelectInTarget
import com.intellij.openapi.extensions.ExtensionInstances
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
    service.javaClass.getMethod("selectIn", FileEditor::class.java, java.lang.Boolean.TYPE).invoke(service, editor, true)
    Thread.sleep(500)
    javax.swing.SwingUtilities.invokeAndWait { }
    val targets = Host.extensions("com.intellij.selectInTarget").map { ExtensionInstances.instance(it) as SelectInTarget }
      .filter { it.getToolWindowId() == "AssemblyExplorer" }
    val psi = if (project.getService(com.intellij.psi.PsiManager::class.java) == null) "the host has no PSI for the file, so the service finds no file to select; " else ""
    return "asked SelectInAssemblyExplorerImpl to select ${io.relativeTo(root)} (invoked manually); $psi" +
           if (targets.isEmpty()) "no select-in target of the Assembly Explorer is registered (the Assembly Explorer tool window is not in the tree), so nothing is selected"
           else "Assembly Explorer targets: " + targets.joinToString { it.toString() }
  }
}
