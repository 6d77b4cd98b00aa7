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
           (if (contents.isEmpty()) "no contents; empty text: '$emptyText'" else "contents: " + contents.joinToString())
  }
}
