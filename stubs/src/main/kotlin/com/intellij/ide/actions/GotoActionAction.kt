// Stand-in for the platform's Go to Action action and the intention-as-action wrapper it lists.
package com.intellij.ide.actions

import com.intellij.ide.DataManager
import com.intellij.ide.ui.search.BooleanOptionDescription
import com.intellij.ide.ui.search.OptionDescription
import com.intellij.ide.util.gotoByName.GotoActionModel
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import java.awt.Component
import java.awt.event.InputEvent

/** An intention offered as an action; it runs the intention's [perform]. */
open class ApplyIntentionAction(val name: String, private val perform: Runnable = Runnable {}) : AnAction(name) {
  override fun actionPerformed(e: AnActionEvent) = perform.run()
}

object GotoActionAction {
  /** Runs a found action, switches a found boolean option, or opens the settings page of another option. */
  @JvmStatic fun openOptionOrPerformAction(element: Any, enteredText: String, project: Project?, component: Component?, modifiers: Int, callback: Runnable?) {
    when (element) {
      is GotoActionModel.ActionWrapper -> {
        val event = AnActionEvent.createFromDataContext(ActionPlaces.ACTION_SEARCH, element.presentation, DataManager.getInstance().getDataContext(component))
        if (ActionUtil.lastUpdateAndCheckDumb(element.action, event, false)) ActionUtil.performActionDumbAwareWithCallbacks(element.action, event)
      }
      is BooleanOptionDescription -> element.setOptionState(!element.isOptionEnabled)
      is OptionDescription -> element.configurableId?.let { ShowSettingsUtil.getInstance().showSettingsDialog(project, it) }
      is AnAction -> {
        val event = AnActionEvent.createFromDataContext(ActionPlaces.ACTION_SEARCH, null, DataManager.getInstance().getDataContext(component))
        if (ActionUtil.lastUpdateAndCheckDumb(element, event, false)) ActionUtil.performActionDumbAwareWithCallbacks(element, event)
      }
    }
    callback?.run()
  }
}
