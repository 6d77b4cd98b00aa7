// Stand-in host: jobs for registered listeners, run as the host fires their topic: a backend session starts (registering the actions in the project's backend-actions.txt, which the host then performs, one of them backend-first as an outside caller of the part's actions facade would), or an edit is undone and redone.
package standin

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.AnActionListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.command.impl.UndoRedoListener
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.ActionModel
import com.jetbrains.rd.ide.model.GroupBaseModel
import com.jetbrains.rd.ide.model.ToggleActionModel
import com.jetbrains.rd.ide.model.KeyStrokeModel
import com.jetbrains.rd.ide.model.KeyboardShortcutModel
import com.jetbrains.rd.ide.model.KeymapShortcutsModel
import com.jetbrains.rd.ide.model.OwnerAccessRequirementsModel
import com.jetbrains.rd.ide.model.PresentationModel
import java.io.File
import javax.swing.KeyStroke
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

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

  /** An edit of the project's first text file in a synced editor, its undo and its redo, then the backend's answers. */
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
    // An answer may change the text before a replay: the edit is undone only where it still stands, and redone only where it is gone.
    undoManager.undoableActionPerformed(fileEditor, object : UndoableAction {
      override fun undo() { if (document.text.startsWith(edit, at)) document.deleteString(at, at + edit.length) }
      override fun redo() { if (at <= document.textLength && !document.text.startsWith(edit, at)) document.insertString(at, edit) }
    })
    fun text() = FrontendBackend.shown(document)
    val out = StringBuilder("edited ${file.name}: ${text()}\n")
    FrontendBackend.onEdt { undoManager.undo(fileEditor) }
    out.append("undone: ${text()}\n")
    FrontendBackend.onEdt { undoManager.redo(fileEditor) }
    out.append("redone: ${text()}\n")
    return out.append(FrontendBackend.answer { "${file.name} now: ${text()}" }).toString()
  }

  /**
   * backend-actions.txt: one action a line, `[group:|toggle:]id|text|keystroke` (keystroke as javax.swing.KeyStroke reads it, may be
   * left out), then any of `children=a,b` (a group's children), `requires=p,q` (the access it requires), `factory=f` (the backend
   * factory of its component), `selected` (a toggle that is on) and `disabled`. The backend registers them when the session connects
   * and answers their updates; the ids registered, or null when the folder has no such file.
   */
  fun registerBackendActions(project: Project): List<String>? {
    val list = File(project.basePath!!, "backend-actions.txt")
    FrontendBackend.connect()
    if (!list.isFile) return null
    val models = list.readLines().filter { it.isNotBlank() }.map { line ->
      val fields = line.split('|').map { it.trim() }
      val (kind, id) = fields[0].let { if (it.startsWith("group:") || it.startsWith("toggle:")) it.substringBefore(':') to it.substringAfter(':') else "" to it }
      val text = fields.getOrNull(1).orEmpty()
      val options = fields.drop(3).associate { it.substringBefore('=') to it.substringAfter('=', "") }
      fun names(option: String) = options[option]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
      val stroke = KeyStroke.getKeyStroke(fields.getOrNull(2).orEmpty())
      val shortcuts = if (stroke == null) emptyList() else listOf(KeymapShortcutsModel(KeymapManager.DEFAULT_KEYMAP,
        listOf(KeyboardShortcutModel(KeyStrokeModel(stroke.keyChar, stroke.keyCode, stroke.modifiers, stroke.isOnKeyRelease), null))))
      val presentation = PresentationModel(text.ifEmpty { null }, isEnabled = "disabled" !in options, isPopupGroup = kind == "group",
                                           toggled = if (kind == "toggle") "selected" in options else null, factoryId = options["factory"])
      val access = OwnerAccessRequirementsModel(names("requires"))
      // The file's order is the backend's order of its actions.
      FrontendBackend.actions.remove(id)
      FrontendBackend.actions[id] = presentation to names("children")
      when (kind) {
        "group" -> GroupBaseModel(presentation, shortcuts, access, true, id)
        "toggle" -> ToggleActionModel(presentation, shortcuts, access, null, false, true, id)
        else -> ActionModel(presentation, shortcuts, access, null, false, true, id)
      }
    }
    FrontendBackend.registerActions(models)
    return models.map { it.actionId }
  }

  /** The backend registers the actions of backend-actions.txt; each is listed and performed as a toolbar would (a group is expanded). */
  fun sessionStarted(project: Project): String {
    val ids = registerBackendActions(project)
      ?: return "session connected; no backend-actions.txt in ${project.basePath}, so the backend registers no actions"
    // The user works in the folder's first text file, which the backend keeps in step.
    val file = FrontendBackend.firstTextFile(project)
    val document = file?.let { FrontendBackend.bind(it) }
    val out = StringBuilder()
    // -Dstandin.backend.disconnect=<id>: the backend drops the connection as that action is performed.
    val disconnectAt = System.getProperty("standin.backend.disconnect")
    // -Dstandin.backendFirst=<id>: an outside caller runs that action on the backend first instead of performing it.
    val backendFirst = System.getProperty("standin.backendFirst")
    var continuation: (() -> String)? = null
    val connection = ApplicationManager.getApplication().messageBus.connect()
    connection.subscribe(AnActionListener.TOPIC, object : AnActionListener {
      override fun beforeActionPerformed(action: AnAction, event: AnActionEvent) {
        if (disconnectAt == null || ActionManager.getInstance().getId(action) != disconnectAt) return
        FrontendBackend.disconnect(project)
        out.append("backend disconnected as $disconnectAt is performed\n")
      }
    })
    try {
      for (id in ids) {
        val action = ActionManager.getInstance().getAction(id)
        if (action == null) { out.append("$id: not registered\n"); continue }
        val keys = KeymapManager.getInstance().activeKeymap.getShortcuts(id).joinToString()
        out.append("registered $id as ${action.javaClass.simpleName} \"${action.templatePresentation.text}\" shortcuts [$keys]\n")
        if (id == backendFirst) continuation = callBackendFirst(project, id, out)
        else if (action is ActionGroup) out.append(ActionUpdaterInterceptorJob.expand(project, DefaultActionGroup(action))).append('\n')
        else out.append(FrontendBackend.onEdt { Jobs.runAction(project, id) }).append('\n')
      }
    } finally { connection.disconnect() }
    if (document != null) out.append("${file.name}: ${FrontendBackend.shown(document)}\n")
    out.append(FrontendBackend.answer { document?.let { "${file!!.name} now: ${FrontendBackend.shown(it)}" }.orEmpty() })
    return (continuation?.let { out.append('\n').append(it()) } ?: out).toString().trimEnd()
  }

  /**
   * Plays an outside caller of the part's actions facade: it calls the action backend-first with an event whose context holds the
   * caller's component (the editor's) and a holder for the call's continuation. Tells what the call did at once; the function returned
   * tells what the caller's continuation knows then: the backend's answer, or that it still waits for one.
   */
  private fun callBackendFirst(project: Project, id: String, out: StringBuilder): () -> String = FrontendBackend.onEdt {
    val holder = Instances.loadClass("com.jetbrains.rdclient.actions.base.ActionContinuationHolder").getConstructor().newInstance()
    val key = Instances.loadClass("com.jetbrains.rdclient.actions.base.BackendActionsKt").getField("BACKEND_ACTION_CONTINUATION_KEY").get(null) as DataKey<*>
    val editor = Jobs.editor(project)
    val base = Jobs.dataContext(project)
    val context = DataContext { when (it) { key.name -> holder; PlatformDataKeys.CONTEXT_COMPONENT.name -> editor?.contentComponent; else -> base.getData(it) } }
    val place = ActionPlaces.MAIN_TOOLBAR
    val presentation = Jobs.update(ActionManager.getInstance().getAction(id)!!, context, place).getOrElse { Presentation() }
    val facadeType = Instances.loadClass("com.jetbrains.rdclient.actions.base.FrontendActionsFacade")
    val companion = facadeType.getField("Companion").get(null)
    val facade = companion.javaClass.getMethod("getInstance", ClientAppSession::class.java).invoke(companion, FrontendBackend.session)
    facadeType.getMethod("executeBackendFirst", String::class.java, AnActionEvent::class.java).invoke(facade, id, AnActionEvent(context, presentation, place))
    out.append("$id called backend-first through ${facade.javaClass.simpleName}: nothing runs on the frontend before the backend answers")
      .append(editor?.let { ", ${it.virtualFile?.name}: ${FrontendBackend.shown(it.document)}" }.orEmpty()).append('\n')
    val next = holder.javaClass.getMethod("getContinuation").invoke(holder) ?: return@onEdt { "the caller got no continuation of $id" }
    return@onEdt {
      // The continuation's await, asked without waiting: it returns once the backend has answered, throws if the call was cancelled.
      val result = runCatching { next.javaClass.getMethod("await", Continuation::class.java).invoke(next, Continuation<Any?>(EmptyCoroutineContext) {}) }
      result.fold({ if (it === COROUTINE_SUSPENDED) "the caller still waits for the backend's answer to $id" else "the caller goes on: the backend ran $id" },
                  { "the caller goes on: the call of $id was cancelled (${Instances.thrownBy(it).message})" })
    }
  }
}
