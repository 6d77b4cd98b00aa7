// Stand-in host: types a character through the registered raw typed handlers at the end of the project's first text file, opened in an editor that the backend keeps in step, and lets the stand-in backend answer.
package standin

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.actionSystem.TypedAction
import com.intellij.openapi.project.Project

object RawTypedHandlerJob : JobKind("com.intellij.rawTypedHandler", "rawTypedHandler") {
  override fun run(project: Project, reg: Registration): String {
    val file = FrontendBackend.firstTextFile(project) ?: return "no text file in ${project.basePath} to type into"
    FrontendBackend.connect()
    val editor = FrontendBackend.openEditor(project, file)
    val context = DataContext { id -> when (id) { CommonDataKeys.EDITOR.name -> editor; CommonDataKeys.PROJECT.name -> project; else -> null } }
    fun text() = FrontendBackend.shown(editor.document)
    FrontendBackend.onEdt {
      editor.caretModel.moveToOffset(editor.document.textLength)
      TypedAction.getInstance().rawHandler.execute(editor, '!', context)
    }
    val handler = TypedAction.getInstance().rawHandler.javaClass.simpleName
    return "typed '!' into ${file.name} through $handler: ${text()}\n" + FrontendBackend.answer { "${file.name} now: ${text()}" }
  }
}
