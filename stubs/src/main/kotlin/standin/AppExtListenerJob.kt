// Stand-in host: connects the backend (which hands the app-level protocol models to the registered listeners), edits the project's first text file in a synced editor, and lets the stand-in backend answer; the request queue's recovery toggle is run the same way, toggled before the edit.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.protocol.AppExtListener

object AppExtListenerJob : JobKind(AppExtListener.EP_NAME.name, "appExtListener") {
  /** The action that makes the request queue recover its editors at the next answer. */
  const val RECOVERY_ACTION = "TriggerRecoveryEditorStates"

  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.').replace('$', '.')

  override fun run(project: Project, reg: Registration): String = editAndAnswer(project, null)

  /** The recovery toggle as the user runs it while editing: toggled in the folder's editor, then an edit and the backend's answer. */
  fun recover(project: Project): String = editAndAnswer(project) { FrontendBackend.onEdt { Jobs.runAction(project, RECOVERY_ACTION) } }

  /**
   * Appends `-Dstandin.edit` (default `!`) to the first text file; with `-Dstandin.backend.patch=<text>` the backend inserts that text
   * at the start of the file before it answers.
   */
  private fun editAndAnswer(project: Project, before: (() -> String)?): String {
    val file = FrontendBackend.firstTextFile(project) ?: return "no text file in ${project.basePath} to edit"
    FrontendBackend.connect()
    val editor = FrontendBackend.openEditor(project, file)
    val out = StringBuilder()
    before?.let { out.append(it()).append('\n') }
    val edit = System.getProperty("standin.edit") ?: "!"
    FrontendBackend.onEdt { editor.document.insertString(editor.document.textLength, edit) }
    out.append("edited ${file.name}: ${FrontendBackend.shown(editor.document)}\n")
    System.getProperty("standin.backend.patch")?.let { out.append(FrontendBackend.pushPatch(editor.document, it)).append(", ${file.name} now: ${FrontendBackend.shown(editor.document)}\n") }
    return out.append(FrontendBackend.answer { "${file.name} now: ${FrontendBackend.shown(editor.document)}" }).toString().trimEnd()
  }
}
