// Stand-in host: the backend registers the actions of the project's backend-actions.txt, and the host updates them as a toolbar does, through a registered action updater interceptor (each action's presentation, and each group's children updated in turn), then plays the keyboard's dispatch of each of their shortcuts through it (the action the keystroke runs).
package standin

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.ActionUpdaterInterceptor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.actionSystem.impl.SkipOperation
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.keymap.KeymapManager
import com.intellij.openapi.keymap.impl.UpdateResult
import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking

object ActionUpdaterInterceptorJob : JobKind(ActionUpdaterInterceptor.EP_NAME.name, "actionUpdaterInterceptor") {
  override fun run(project: Project, reg: Registration): String {
    val interceptor = ExtensionInstances.instance(reg) as ActionUpdaterInterceptor
    val ids = ListenerJobs.registerBackendActions(project)
              ?: return "no backend-actions.txt in ${project.basePath}: the backend registers no actions to update"
    val toolbar = DefaultActionGroup(*ids.mapNotNull { ActionManager.getInstance().getAction(it) }.toTypedArray())
    val keymap = KeymapManager.getInstance().activeKeymap
    val keys = ids.flatMap { keymap.getShortcuts(it).toList() }.distinct().joinToString("") { "\n" + dispatch(project, it, interceptor) }
    return "updated through ${interceptor.javaClass.simpleName}:\n" + expand(project, toolbar, interceptor) + keys
  }

  /**
   * What the platform does with a keystroke in the folder's editor: the actions the keymap binds to it are handed to the interceptor,
   * whose original updates the candidates it is given in turn and takes the first enabled one. The action chosen.
   */
  private fun dispatch(project: Project, shortcut: Shortcut, interceptor: ActionUpdaterInterceptor): String {
    val ids = KeymapManager.getInstance().activeKeymap.getActionIds(shortcut)
    val actions = ids.mapNotNull { ActionManager.getInstance().getAction(it) }
    val context = Jobs.dataContext(project)
    val place = ActionPlaces.KEYBOARD_SHORTCUT
    val session = SuspendingUpdateSession(context, place)
    val chosen = runCatching {
      runBlocking {
        interceptor.runUpdateSessionForInputEvent(actions, context, place, session) { candidates ->
          candidates.firstOrNull { action ->
            val event = AnActionEvent(context, action.templatePresentation.clone(), place).also { it.updateSession = session }
            try { interceptor.updateAction(action, event) { action.update(event); true } } catch (_: SkipOperation) { return@firstOrNull false }
            event.presentation.isEnabledAndVisible
          }?.let { UpdateResult(it) }
        }
      }
    }
    val stroke = (shortcut as? KeyboardShortcut)?.firstKeyStroke ?: shortcut
    return "keystroke $stroke, bound to ${ids.joinToString()}: " + chosen.fold({ it?.let { r -> "runs ${name(r.action)}" } ?: "runs nothing (none enabled)" }, { "dispatch failed: $it" })
  }

  private fun name(action: AnAction) = ActionManager.getInstance().getId(action) ?: "${action.javaClass.simpleName} \"${action.templatePresentation.text}\""

  /** Expands the group in the folder's editor as a toolbar does, through the interceptor: one line per action, a group's children below it. */
  fun expand(project: Project, group: ActionGroup, interceptor: ActionUpdaterInterceptor = ActionUpdaterInterceptor.EP_NAME.extensionList.first()): String {
    val context = Jobs.dataContext(project)
    val place = ActionPlaces.MAIN_TOOLBAR
    val session = SuspendingUpdateSession(context, place)
    val factory = PresentationFactory()
    suspend fun update(action: AnAction, depth: Int): List<String> {
      val event = AnActionEvent(context, factory.getPresentation(action), place).also { it.updateSession = session; it.uiKind = ActionUiKind.TOOLBAR }
      val line = "  ".repeat(depth) + name(action) + ": "
      try { interceptor.updateAction(action, event) { action.update(event); true } } catch (_: SkipOperation) { return listOf(line + "waits for the backend") }
      val p = event.presentation
      val shown = line + "\"${p.text}\" enabled=${p.isEnabled} visible=${p.isVisible} (${action.javaClass.simpleName})"
      if (action !is ActionGroup) return listOf(shown)
      val children = interceptor.getGroupChildren(action, event) { action.getChildren(event) }.orEmpty()
      return listOf(shown + ", children [${children.joinToString { name(it) }}]") + children.flatMap { update(it, depth + 1) }
    }
    var lines = emptyList<String>()
    return runCatching {
      runBlocking {
        // The platform's updater may run the expansion twice (first from local data, then with the backend's answer): the last run counts.
        interceptor.expandActionGroup(group, context, place, ActionUiKind.TOOLBAR, factory, session) {
          lines = group.getChildren(null).flatMap { update(it, 0) }
          group.getChildren(null).toList()
        }
      }
    }.fold({ lines.joinToString("\n") }, { "expansion failed: $it" })
  }
}
