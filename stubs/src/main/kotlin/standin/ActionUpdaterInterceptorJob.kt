// Stand-in host: updates the actions the parts register through a registered action updater interceptor, and prints what it decided.
package standin

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdaterInterceptor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking

object ActionUpdaterInterceptorJob : JobKind(ActionUpdaterInterceptor.EP_NAME.name, "actionUpdaterInterceptor") {
  override fun run(project: Project, reg: Registration): String {
    val interceptor = ExtensionInstances.instance(reg) as ActionUpdaterInterceptor
    val lines = Host.actions.values.filter { !it.isGroup }.mapNotNull { action ->
      val a = ActionManager.getInstance().getAction(action.id) ?: return@mapNotNull null
      val event = AnActionEvent(Jobs.dataContext(project), a.templatePresentation.clone(), "StandInLauncher")
      val handled = runBlocking { interceptor.updateAction(a, event) { a.update(event); true } }
      "${action.id}: handled=$handled enabled=${event.presentation.isEnabled} visible=${event.presentation.isVisible}"
    }
    return "updated through ${interceptor.javaClass.simpleName}:\n" + lines.joinToString("\n")
  }
}
