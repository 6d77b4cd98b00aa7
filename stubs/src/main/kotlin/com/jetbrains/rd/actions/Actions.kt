// Stand-in for the protocol platform's action helpers: ids of actions across the two sides, presentations as models, filters and model providers.
package com.jetbrains.rd.actions

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Shortcut
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.ActionRegistrationModel
import com.jetbrains.rd.ide.model.PresentationModel
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.event.KeyEvent

object ActionProvider {
  /** Ids the frontend makes up for actions that have none start with this. */
  const val DYNAMIC_PREFIX = "dynamic#"
  /** A customised group's id is its original id with this suffix and a number. */
  const val CUSTOMIZED_SEPARATOR = "#customized"

  @JvmStatic fun getId(action: AnAction): String? = ActionManager.getInstance().getId(action)
  @JvmStatic fun getId(action: AnAction, session: ClientAppSession?): String? = getId(action)
  @JvmStatic fun getAction(actionId: String, session: ClientAppSession?): AnAction? = ActionManager.getInstance().getAction(actionId)
  /** The action a presentation model names (by its text), when one is registered. */
  @JvmStatic fun getAction(presentation: PresentationModel?): AnAction? {
    val text = presentation?.text ?: return null
    val manager = ActionManager.getInstance()
    return manager.getActionIdList("").asSequence().mapNotNull { runCatching { manager.getAction(it) }.getOrNull() }.firstOrNull { it.templatePresentation.text == text }
  }
  @JvmStatic fun isDynamicId(id: String): Boolean = id.startsWith(DYNAMIC_PREFIX)
  @JvmStatic fun extractNonCustomizedId(id: String): String = id.substringBefore(CUSTOMIZED_SEPARATOR)
}

/** One id for a set of actions, the same for the same set. */
fun toCompositeActionId(ids: List<String>): String = ids.joinToString("|")

fun isEnabled(model: PresentationModel): Boolean = model.isEnabled
fun isVisible(model: PresentationModel): Boolean = model.isVisible

/** Puts the backend's presentation on the local one. */
fun applyPresentationModel(action: AnAction, presentation: Presentation, model: PresentationModel) {
  model.text?.let { presentation.text = it }
  model.description?.let { presentation.description = it }
  presentation.isEnabled = model.isEnabled
  presentation.isVisible = model.isVisible
  model.toggled?.let { com.intellij.openapi.actionSystem.Toggleable.setSelected(presentation, it) }
}

/** The presentation as a model for the backend. */
fun Presentation.toModel(action: AnAction?): PresentationModel = PresentationModel(text, description, null, isEnabled, isVisible)

/** A keyboard shortcut of a single upper-case letter (with shift at most). */
fun Shortcut.isUpperLetter(): Boolean {
  val stroke = (this as? KeyboardShortcut)?.takeIf { it.secondKeyStroke == null }?.firstKeyStroke ?: return false
  return stroke.keyChar.isUpperCase() || stroke.keyCode in KeyEvent.VK_A..KeyEvent.VK_Z && stroke.modifiers and KeyEvent.SHIFT_DOWN_MASK.inv() == 0 && stroke.modifiers != 0
}

enum class ActionFilterResult { OK, DISABLE, REMOVE, FORBIDDEN }

/** Decides whether a client may see and use an action. */
interface ActionFilterProvider {
  fun filter(session: ClientAppSession, actionId: String, action: AnAction): ActionFilterResult

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<ActionFilterProvider>("com.intellij.rdct.actionFilterProvider")

    /** The strictest answer of the filters; OK when there are none. */
    @JvmStatic fun applyFilters(session: ClientAppSession, actionId: String, action: AnAction): ActionFilterResult =
      EP_NAME.extensionList.map { it.filter(session, actionId, action) }.maxByOrNull { it.ordinal } ?: ActionFilterResult.OK
  }
}

/** Makes the registration model of an action for a client. */
interface ActionModelProvider {
  fun createModel(session: ClientAppSession, lifetime: Lifetime, actionId: String, action: AnAction): ActionRegistrationModel?

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<ActionModelProvider>("com.intellij.rdct.actionModelProvider")
  }
}

/** Ids made up for actions that have none, kept while their lifetime lasts. */
class DynamicActionsIdHolder {
  private val ids = java.util.IdentityHashMap<AnAction, String>()
  private var next = 0

  @Synchronized fun getOrCreateIdForLifetime(action: AnAction, lifetime: Lifetime): String =
    ids[action] ?: (ActionProvider.DYNAMIC_PREFIX + next++).also { id ->
      ids[action] = id
      lifetime.onTermination { synchronized(this) { ids.remove(action) } }
    }
}
