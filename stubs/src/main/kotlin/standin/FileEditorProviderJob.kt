// Stand-in host: opens the project folder's first file that a registered file editor provider accepts, with the editor that provider makes, and prints what the editor shows.
package standin

import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import java.awt.Component
import java.awt.Container
import java.io.File
import javax.swing.SwingUtilities

object FileEditorProviderJob : JobKind("com.intellij.fileEditorProvider", "fileEditor") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.')

  override fun run(project: Project, reg: Registration): String {
    val provider = ExtensionInstances.instance(reg) as FileEditorProvider
    val name = reg.implementation!!.substringAfterLast('.')
    val file = File(project.basePath!!).walk().filter { it.isFile }.sortedBy { it.path }
                 .mapNotNull { LocalFileSystem.getInstance().findFileByIoFile(it) }.firstOrNull { provider.accept(project, it) }
               ?: return "$name (${provider.editorTypeId}) accepts no file of the project folder"
    lateinit var editor: FileEditor
    lateinit var shown: String
    SwingUtilities.invokeAndWait { editor = provider.createEditor(project, file) }
    SwingUtilities.invokeAndWait { shown = describe(editor.component, 1) }  // after what the editor posted to the event thread while it was made
    try {
      return "$name opened ${file.name} in '${editor.name}' (${editor.javaClass.simpleName}, policy ${provider.getPolicy()}):$shown"
    } finally {
      SwingUtilities.invokeAndWait { provider.disposeEditor(editor); Disposer.dispose(editor) }
    }
  }

  private fun describe(component: Component, depth: Int): String {
    val text = ((component as? javax.swing.text.JTextComponent)?.text?.lineSequence()?.firstOrNull() ?: (component as? javax.swing.JLabel)?.text)?.let { " '$it'" }.orEmpty()
    val self = "\n" + "  ".repeat(depth) + component.javaClass.name.substringAfterLast('.').ifEmpty { component.javaClass.superclass.simpleName } + text
    if (depth >= 5 || component !is Container) return self
    return self + component.components.joinToString("") { describe(it, depth + 1) }
  }
}
