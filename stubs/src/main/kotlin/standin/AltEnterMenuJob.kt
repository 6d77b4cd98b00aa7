// Stand-in host: the Alt+Enter popup (its list view is not in the tree) as a job: it makes the part's action-search model for an editor of the project's file, types into its search field and lists the items the model describes.
package standin

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import java.io.File
import javax.swing.SwingUtilities

/** The text typed is the setting standin.altEnter.search (default empty); the editor shows the project's first text file. */
object AltEnterMenuJob {
  private const val model = "com.jetbrains.rider.intentions.altEnter.GotoActionMenuModel"

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf(model) ?: return emptyList()
    return listOf(Job("altEnter:GotoActionMenuModel", plugin) { p -> run(p) })
  }

  private fun run(project: Project): String {
    val typed = System.getProperty("standin.altEnter.search", "")
    val file = File(project.basePath!!).walk().filter { it.isFile && !it.path.contains("/.") && it.extension in setOf("txt", "kt", "java", "cs", "md") }
      .sortedBy { it.path }.firstOrNull()?.let { LocalFileSystem.getInstance().findFileByIoFile(it) }
    val document = file?.let { FileDocumentManager.getInstance().getDocument(it) } ?: EditorFactory.getInstance().createDocument("")
    val editor = EditorFactory.getInstance().createEditor(document, project, file) as EditorEx
    val lifetime = LifetimeDefinition()
    try {
      val cls = Instances.loadClass(model)
      var menu: Any? = null
      SwingUtilities.invokeAndWait {
        menu = cls.getConstructor(EditorEx::class.java, Lifetime::class.java, Project::class.java).newInstance(editor, lifetime, project)
        @Suppress("UNCHECKED_CAST")
        (cls.getMethod("getSearchString").invoke(menu) as Property<String>).set(typed)
      }
      val ready = cls.getMethod("isReady").invoke(menu) as Property<*>
      repeat(100) { if (ready.value != true) { SwingUtilities.invokeAndWait {}; Thread.sleep(50) } }
      if (ready.value != true) return "Alt+Enter search for '$typed' did not finish within 5 s"
      val items = (cls.getMethod("getItems").invoke(menu) as com.jetbrains.rd.util.reactive.IOptPropertyView<*>).valueOrNull as List<*>? ?: emptyList<Any>()
      val describe = cls.getMethod("describeItem", Any::class.java)
      val lines = items.mapNotNull { key ->
        val item = describe.invoke(menu, key) ?: return@mapNotNull null
        fun get(name: String) = item.javaClass.getMethod(name).invoke(item)
        "  ${get("getText")}" + (get("getShortcut")?.toString()?.takeIf { it.isNotEmpty() }?.let { " ($it)" } ?: "") +
        (get("getGroupText")?.toString()?.takeIf { it.isNotEmpty() }?.let { " [$it]" } ?: "")
      }
      return "Alt+Enter search for '$typed' in ${file?.name ?: "an empty editor"}: ${items.size} items" + lines.joinToString("") { "\n$it" }
    } finally {
      SwingUtilities.invokeAndWait { lifetime.terminate() }
      EditorFactory.getInstance().releaseEditor(editor)
    }
  }
}
