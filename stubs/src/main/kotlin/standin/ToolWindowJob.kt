// Stand-in host: shows a registered tool window, as clicking its stripe button does, with the folder's first C# or VB file open in the editor, and prints what it holds once it has loaded.
package standin

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.ComponentWithEmptyText
import java.io.File
import javax.swing.SwingUtilities

object ToolWindowJob : JobKind(ToolWindowManager.EP, "toolWindow") {
  override fun run(project: Project, reg: Registration): String {
    val id = reg.attributes["id"] ?: return "tool window without an id"
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(id) ?: return "tool window $id is not available in this project"
    val source = File(project.basePath!!).walk().filter { it.isFile && it.extension in setOf("cs", "vb") && !it.path.contains("/.") }.minByOrNull { it.path }
      ?.let { LocalFileSystem.getInstance().findFileByIoFile(it) }
    source?.let { SwingUtilities.invokeAndWait { FileEditorManager.getInstance(project).openFile(it, true) } }
    toolWindow.show()
    val deadline = System.currentTimeMillis() + 10_000
    while (loading(toolWindow.component) && System.currentTimeMillis() < deadline) Thread.sleep(50)
    val contents = toolWindow.contentManager.contents.map { it.displayName.ifEmpty { it.component.javaClass.simpleName } }
    val emptyText = (toolWindow.contentManager.component as? ComponentWithEmptyText)?.emptyText?.toString().orEmpty()
    return "tool window $id ('${toolWindow.stripeTitle}') shown${source?.let { " with ${it.name} open in the editor" } ?: ""}: " +
           (if (contents.isEmpty()) "no contents; empty text: '$emptyText'" else "contents: " + contents.joinToString()) +
           toolWindow.contentManager.contents.joinToString("") { shown(it.component) } +
           (if (loading(toolWindow.component)) "\n  still loading after 10 s" else "")
  }

  /** Whether a part of the tool window still shows that it is loading (read on the event thread). */
  private fun loading(c: java.awt.Component): Boolean {
    var found = false
    SwingUtilities.invokeAndWait { found = tree(c).any { it is JBLoadingPanel && it.isLoading } }
    return found
  }

  private fun tree(c: java.awt.Component): List<java.awt.Component> = listOf(c) + ((c as? java.awt.Container)?.components.orEmpty().flatMap { tree(it) })

  /** What a person sees in a content: its trees' rows (or their empty text), tables' rows and labels, indented by depth. */
  private fun shown(component: java.awt.Component): String {
    val out = StringBuilder()
    fun walk(c: java.awt.Component) {
      if (!c.isVisible) return
      when (c) {
        is javax.swing.JTree -> {
          val empty = (c as? ComponentWithEmptyText)?.emptyText?.text.orEmpty()
          if (c.rowCount == 0 || (c.rowCount == 1 && !c.isRootVisible)) out.append("\n  tree: (empty) '$empty'")
          for (row in 0 until c.rowCount) {
            val path = c.getPathForRow(row)
            out.append("\n  " + "  ".repeat(path.pathCount - 1) + c.convertValueToText(path.lastPathComponent, false, c.isExpanded(row), false, row, false))
          }
        }
        is javax.swing.JTable -> for (row in 0 until c.rowCount) out.append("\n  | " + (0 until c.columnCount).joinToString(" | ") { c.getValueAt(row, it).toString() })
        is javax.swing.JLabel -> if (!c.text.isNullOrBlank()) out.append("\n  " + c.text)
        is java.awt.Container -> c.components.forEach { walk(it) }
      }
    }
    walk(component)
    return out.toString()
  }
}
