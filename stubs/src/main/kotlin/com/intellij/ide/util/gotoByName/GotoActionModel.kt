// Stand-in for the platform's Go to Action model: registered actions matched by their text, and the provider that filters them.
package com.intellij.ide.util.gotoByName

import com.intellij.ide.DataManager
import com.intellij.ide.ui.search.OptionDescription
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import java.awt.Component

open class GotoActionModel(val project: Project?, val contextComponent: Component?, val editor: Editor?) {
  enum class MatchMode { NONE, NAME, GROUP }

  /** A found element ([value]: an [ActionWrapper] or an [OptionDescription]) and the pattern it matched. */
  class MatchedValue(val value: Any, val pattern: String) {
    override fun toString(): String = "MatchedValue($value, '$pattern')"
  }

  /** An action with the group it sits in and its presentation after an update in the context. */
  class ActionWrapper(val action: AnAction, val groupName: String?, val mode: MatchMode, val presentation: Presentation) {
    val actionText: String get() = presentation.text ?: ""
    val isAvailable: Boolean get() = presentation.isEnabledAndVisible
    override fun toString(): String = actionText
  }

  fun getGroupName(option: OptionDescription): String = option.groupName ?: option.configurableId ?: ""

  /** The presentation of [action] after its update in this model's context. */
  fun updatedPresentation(action: AnAction): Presentation {
    val presentation = action.templatePresentation.clone()
    val event = AnActionEvent.createFromDataContext(ActionPlaces.ACTION_SEARCH, presentation, DataManager.getInstance().getDataContext(contextComponent))
    try { action.update(event) } catch (e: Exception) { presentation.isEnabledAndVisible = false }
    return presentation
  }
}

/** Finds the registered actions whose text holds every word of the pattern (case ignored). */
class GotoActionItemProvider(private val model: GotoActionModel) {
  /** Hands each match to [consumer] until it returns false; false when stopped early. */
  fun filterElements(pattern: String, consumer: (GotoActionModel.MatchedValue?) -> Boolean): Boolean {
    val words = pattern.lowercase().split(' ').filter { it.isNotBlank() }
    val manager = ActionManager.getInstance()
    for (id in manager.getActionIdList("").sorted()) {
      val action = manager.getAction(id) ?: continue
      if (action is ActionGroup) continue
      val text = action.templatePresentation.text ?: continue
      if (words.isNotEmpty() && !words.all { text.lowercase().contains(it) }) continue
      val wrapper = GotoActionModel.ActionWrapper(action, null, GotoActionModel.MatchMode.NAME, model.updatedPresentation(action))
      if (!consumer(GotoActionModel.MatchedValue(wrapper, pattern))) return false
    }
    return true
  }
}
