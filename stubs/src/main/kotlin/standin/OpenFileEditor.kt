// Stand-in host: the file editor that the user has open when an action is run (the platform gives the focused editor as the action's FILE_EDITOR): the project folder's first file that a registered file editor provider accepts, opened once with that provider's editor.
package standin

import com.intellij.openapi.editor.impl.EditorHeaderComponent
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.awt.Component
import java.awt.Container
import java.io.File
import javax.swing.JLabel
import javax.swing.JSplitPane
import javax.swing.SwingUtilities

object OpenFileEditor {
  private val open = java.util.Collections.synchronizedMap(java.util.WeakHashMap<Project, Any>())
  private val none = Any()

  /** The open editor of the project, or null when no registered provider accepts a file of its folder. */
  fun selected(project: Project): FileEditor? = open.getOrPut(project) {
    val files = File(project.basePath ?: return@getOrPut none).walk().filter { it.isFile && !it.path.contains("/.") }.sortedBy { it.path }
      .mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }.toList()
    Host.extensions(FileEditorProvider.EP_FILE_EDITOR_PROVIDER.name).map { ExtensionInstances.instance(it) as FileEditorProvider }
      .firstNotNullOfOrNull { provider -> files.firstOrNull { provider.accept(project, it) }?.let { provider to it } }
      ?.let { (provider, file) -> var editor: FileEditor? = null
        val create = Runnable { editor = provider.createEditor(project, file) }
        if (SwingUtilities.isEventDispatchThread()) create.run() else SwingUtilities.invokeAndWait(create)
        editor }
    ?: none
  } as? FileEditor

  /** How the open editor lays out its parts now; null when the run opened none. */
  fun shown(project: Project): String? = (open[project] as? FileEditor)?.let { editor ->
    var layout = ""
    val read = Runnable { layout = layout(editor.component) }
    if (SwingUtilities.isEventDispatchThread()) read.run() else SwingUtilities.invokeAndWait(read)
    "${editor.name} of ${editor.file?.name}: $layout"
  }

  /** The layout before and after, when an action changed that of the open editor. */
  fun change(project: Project, before: String?): String {
    val after = shown(project) ?: return ""
    return if (after == before) "\n$after (unchanged)" else "\nbefore: $before\nafter:  $after"
  }

  private fun layout(c: Component?): String = when (c) {
    null -> "nothing"
    is JSplitPane -> (if (c.orientation == JSplitPane.VERTICAL_SPLIT) "top/bottom" else "left/right") +
                     " split [${layout(c.leftComponent)} | ${layout(c.rightComponent)}]"
    is JLabel -> "'${c.text}'"
    is javax.swing.text.JTextComponent -> "text"
    is javax.swing.JScrollPane -> layout(c.viewport.view)
    is Container -> c.components.filter { it !is EditorHeaderComponent }.let { parts ->
      if (parts.isEmpty()) c.javaClass.name.substringAfterLast('.') else parts.joinToString(", ") { layout(it) }
    }
    else -> c.javaClass.name.substringAfterLast('.')
  }
}
