// Stand-in host: runs an editor action of the platform on the project's first text file after the backend has registered it for this client (the part's routing handler wraps the action's handler), and prints where the action went: run locally, a recorded patch request, or a backend call.
package standin

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.ide.model.EditorActionModel
import com.jetbrains.rd.ide.model.OwnerAccessRequirementsModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.ide.model.RdApplyPatchRequest
import com.jetbrains.rd.ide.model.RdCallActionRequest
import com.jetbrains.rd.ide.model.RdCallEditorActionRequest
import com.jetbrains.rd.ide.model.asyncActionsModel

object EditorActionJobs {
  /** One job per editor action handler of a part that has a request factory registered as a service of the session. */
  fun jobs(): List<Job> = Host.applicationServices.mapNotNull { reg ->
    val handler = PartClasses.load(reg.serviceInterface)?.enclosingClass?.takeIf { EditorActionHandler::class.java.isAssignableFrom(it) } ?: return@mapNotNull null
    Job("editorAction:" + handler.simpleName, reg.plugin) { p -> run(p, handler) }
  }

  private fun String.shown() = replace("\n", "\\n").replace("\t", "\\t")

  /**
   * `-Dstandin.editorAction=<id>` (default EditorEnter) as the backend declares it with `-Dstandin.callStrategy=<ActionCallStrategyKind>`
   * (default FrontendFirst), run at `-Dstandin.caret=<offset>` (default: the end of the text).
   */
  private fun run(project: Project, handlerClass: Class<*>): String {
    val file = FrontendBackend.firstTextFile(project) ?: return "no text file in ${project.basePath} to edit"
    val id = System.getProperty("standin.editorAction") ?: IdeActions.ACTION_EDITOR_ENTER
    val strategy = ActionCallStrategyKind.valueOf(System.getProperty("standin.callStrategy") ?: "FrontendFirst")
    val local = ActionManager.getInstance().getAction(id)
    val out = StringBuilder(if (local is EditorAction) "local editor action $id\n" else "no local editor action $id\n")
    FrontendBackend.connect()
    val model = EditorActionModel(PresentationModel(id), emptyList(), OwnerAccessRequirementsModel(), null, false, true, id, strategy)
    FrontendBackend.onEdt { FrontendBackend.protocol.asyncActionsModel.registerActions.fire(listOf(model)) }
    val deadline = System.currentTimeMillis() + 5000
    fun registered() = ActionManager.getInstance().getAction(id).let { it != null && (it !== local || (it as? EditorAction)?.handler?.javaClass == handlerClass) }
    while (!registered() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    val action = ActionManager.getInstance().getAction(id) ?: return out.append("the backend's $id was not registered").toString()
    out.append("backend registered $id ($strategy): ${action.javaClass.simpleName}")
    if (action is EditorAction) out.append(" with handler ${action.handler.javaClass.simpleName}")
    out.append('\n')

    val editor = FrontendBackend.openEditor(project, file)
    val document = editor.document
    val caret = System.getProperty("standin.caret")?.toInt() ?: document.textLength
    FrontendBackend.onEdt { editor.caretModel.moveToOffset(caret) }
    val before = document.text
    val context = DataContext { when (it) { CommonDataKeys.EDITOR.name -> editor; CommonDataKeys.PROJECT.name -> project; else -> null } }
    val event = AnActionEvent(context, action.templatePresentation.clone(), ActionPlaces.KEYBOARD_SHORTCUT)
    FrontendBackend.onEdt { action.update(event) }
    if (!event.presentation.isEnabled) return out.append("$id is not enabled at offset $caret of ${file.name}").toString()
    val earlier = FrontendBackend.sent.size
    // The handler submits its request while the action runs on the event thread, so what it sent is known when it returns.
    FrontendBackend.onEdt { action.actionPerformed(event) }
    val requests = FrontendBackend.sent.drop(earlier).map { it.request }
    out.append("performed $id at offset $caret of ${file.name}: ").append(when {
      requests.any { it is RdCallEditorActionRequest && it.isSpeculative } -> "run locally, its patch recorded, and sent to the backend as a speculative call"
      requests.any { it is RdCallEditorActionRequest } -> "sent to the backend as a call (not run locally)"
      requests.any { it is RdCallActionRequest } -> "sent to the backend as an action call"
      requests.any { it is RdApplyPatchRequest } -> "run locally; its patch recorded and sent"
      document.text != before -> "run locally, nothing sent"
      else -> "nothing done"
    }).append('\n')
    out.append("document: \"${document.text.shown().takeLast(80)}\"\n")
    out.append(FrontendBackend.answer())
    if (System.getProperty("standin.backend.response") != null) out.append("\ndocument after the backend's answer: \"${FrontendBackend.onEdt { document.text }.shown().takeLast(80)}\"")
    return out.toString()
  }
}
