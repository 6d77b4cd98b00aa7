// Stand-in host: connects the backend (which hands the app-level protocol models to the registered listeners), edits the project's first text file in a synced editor, and lets the stand-in backend answer.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.protocol.AppExtListener

object AppExtListenerJob : JobKind(AppExtListener.EP_NAME.name, "appExtListener") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.').replace('$', '.')

  override fun run(project: Project, reg: Registration): String {
    val file = FrontendBackend.firstTextFile(project) ?: return "no text file in ${project.basePath} to edit"
    FrontendBackend.connect()
    val editor = FrontendBackend.openEditor(project, file)
    val edit = System.getProperty("standin.edit") ?: "!"
    FrontendBackend.onEdt { editor.document.insertString(editor.document.textLength, edit) }
    val before = editor.document.text
    val answer = FrontendBackend.answer()
    FrontendBackend.onEdt { }
    return "edited ${file.name}: \"${before.takeLast(60)}\"\n$answer\n${file.name} now: \"${editor.document.text.takeLast(60)}\""
  }
}
