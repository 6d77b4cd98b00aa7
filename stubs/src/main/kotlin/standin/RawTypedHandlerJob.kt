// Stand-in host: types a character through the registered raw typed handlers into an editor of the project's first text file.
package standin

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.actionSystem.TypedAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalVirtualFile
import java.io.File
import javax.swing.SwingUtilities

object RawTypedHandlerJob : JobKind("com.intellij.rawTypedHandler", "rawTypedHandler") {
  override fun run(project: Project, reg: Registration): String {
    val file = File(project.basePath!!).walk().firstOrNull { it.isFile && it.extension in setOf("txt", "kt", "java", "cs", "md") }
               ?: return "no text file in ${project.basePath} to type into"
    val document = FileDocumentManager.getInstance().getDocument(LocalVirtualFile(file))!!
    val editor = EditorFactory.getInstance().createEditor(document, project)
    val context = DataContext { id -> when (id) { CommonDataKeys.EDITOR.name -> editor; CommonDataKeys.PROJECT.name -> project; else -> null } }
    SwingUtilities.invokeAndWait { TypedAction.getInstance().rawHandler.execute(editor, '!', context) }
    SwingUtilities.invokeAndWait { }
    val handler = TypedAction.getInstance().rawHandler.javaClass.simpleName
    EditorFactory.getInstance().releaseEditor(editor)
    return "typed '!' into ${file.name} through $handler: \"${document.text.take(60)}\""
  }
}
