// Stand-in host: shows a registered tool window, as clicking its stripe button does, and prints what it holds.
package standin

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.ui.ComponentWithEmptyText

object ToolWindowJob : JobKind(ToolWindowManager.EP, "toolWindow") {
  override fun run(project: Project, reg: Registration): String {
    val id = reg.attributes["id"] ?: return "tool window without an id"
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow(id) ?: return "tool window $id is not available in this project"
    toolWindow.show()
    val contents = toolWindow.contentManager.contents.map { it.displayName.ifEmpty { it.component.javaClass.simpleName } }
    val emptyText = (toolWindow.contentManager.component as? ComponentWithEmptyText)?.emptyText?.toString().orEmpty()
    return "tool window $id ('${toolWindow.stripeTitle}') shown: " +
           (if (contents.isEmpty()) "no contents; empty text: '$emptyText'" else "contents: " + contents.joinToString()) +
           toolWindow.contentManager.contents.joinToString("") { shown(it.component) }
  }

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
