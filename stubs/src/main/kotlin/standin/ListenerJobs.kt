// Stand-in host: jobs for registered listeners, run as the host fires their topic: a backend session starts (registering the actions in the project's backend-actions.txt, which the host then performs), or an edit is undone.
package standin

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.command.impl.UndoRedoListener
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.ActionModel
import com.jetbrains.rd.ide.model.KeyStrokeModel
import com.jetbrains.rd.ide.model.KeyboardShortcutModel
import com.jetbrains.rd.ide.model.KeymapShortcutsModel
import com.jetbrains.rd.ide.model.OwnerAccessRequirementsModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.asyncActionsModel
import java.io.File
import javax.swing.KeyStroke

object ListenerJobs {
  /** One job per listener registered on a topic the host fires here: a session start, or an undo. */
  fun jobs(): List<Job> = Host.applicationListeners.mapNotNull { reg ->
    val name = reg.listenerClass.substringAfterLast('.').substringAfterLast('$')
    val topic = runCatching { Instances.loadClass(reg.topic) }.getOrNull() ?: return@mapNotNull null
    when {
      topic.methods.any { it.name == "appSessionInitialized" } -> Job("clientSession:$name", reg.plugin) { p -> sessionStarted(p) }
      topic == UndoRedoListener::class.java -> Job("undoRedo:$name", reg.plugin) { p -> undo(p) }
      else -> null
    }
  }

  /** An edit of the project's first text file in a synced editor, then its undo. */
  fun undo(project: Project): String {
    val file = FrontendBackend.firstTextFile(project) ?: return "no text file in ${project.basePath} to edit"
    FrontendBackend.connect()
    val editor = FrontendBackend.openEditor(project, file)
    val fileEditor = TextEditorProvider.getInstance().getTextEditor(editor)
    val edit = System.getProperty("standin.edit") ?: "!"
    val document = editor.document
    val at = document.textLength
    FrontendBackend.onEdt { document.insertString(at, edit) }
    val undoManager = UndoManager.getInstance(project)!!
    undoManager.undoableActionPerformed(fileEditor, object : UndoableAction {
      override fun undo() = document.deleteString(at, at + edit.length)
      override fun redo() = document.insertString(at, edit)
    })
    val out = StringBuilder("edited ${file.name}: \"${document.text.takeLast(60)}\"\n")
    out.append(FrontendBackend.answer()).append('\n')
    FrontendBackend.onEdt { undoManager.undo(fileEditor) }
    out.append("undone: \"${document.text.takeLast(60)}\"\n")
    return out.append(FrontendBackend.answer()).toString()
  }

  /** backend-actions.txt: one action a line, `id|text|keystroke` (keystroke as javax.swing.KeyStroke reads it, may be left out). */
  fun sessionStarted(project: Project): String {
    val list = File(project.basePath!!, "backend-actions.txt")
    FrontendBackend.connect()
    if (!list.isFile) return "session connected; no backend-actions.txt in ${project.basePath}, so the backend registers no actions"
    val models = list.readLines().filter { it.isNotBlank() }.map { line ->
      val (id, text, key) = (line.split('|') + listOf("", "")).map { it.trim() }
      val stroke = KeyStroke.getKeyStroke(key)
      val shortcuts = if (stroke == null) emptyList() else listOf(KeymapShortcutsModel(KeymapManager.DEFAULT_KEYMAP,
        listOf(KeyboardShortcutModel(KeyStrokeModel(stroke.keyChar, stroke.keyCode, stroke.modifiers, stroke.isOnKeyRelease), null))))
      ActionModel(PresentationModel(text.ifEmpty { null }), shortcuts, OwnerAccessRequirementsModel(), null, false, true, id)
    }
    FrontendBackend.onEdt { FrontendBackend.protocol.asyncActionsModel.registerActions.fire(models) }
    val ids = models.map { it.actionId }
    val deadline = System.currentTimeMillis() + 5000
    while (ids.any { ActionManager.getInstance().getAction(it) == null } && System.currentTimeMillis() < deadline) Thread.sleep(20)
    val out = StringBuilder()
    for (id in ids) {
      val action = ActionManager.getInstance().getAction(id)
      if (action == null) { out.append("$id: not registered\n"); continue }
      val keys = KeymapManager.getInstance().activeKeymap.getShortcuts(id).joinToString()
      out.append("registered $id as ${action.javaClass.simpleName} \"${action.templatePresentation.text}\" shortcuts [$keys]\n")
      out.append(FrontendBackend.onEdt { Jobs.runAction(project, id) }).append('\n')
    }
    return out.append(FrontendBackend.answer()).toString()
  }
}
