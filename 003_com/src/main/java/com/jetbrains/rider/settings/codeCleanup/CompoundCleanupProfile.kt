package com.jetbrains.rider.settings.codeCleanup

import com.intellij.lang.Language
import com.jetbrains.rider.actions.impl.cleanup.CleanupAction
import com.jetbrains.rider.model.CleanupProfileModel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeModel

/**
 * A cleanup profile as the settings show it: the backend's description of the profile ([model])
 * and, per language, which frontend cleanup actions it switches on. [parent] is the profile it
 * derives from.
 */
class CompoundCleanupProfile(val parent: CompoundCleanupProfile?, val model: CleanupProfileModel) {
  private val frontendActions = HashMap<String, MutableMap<CleanupAction, Boolean>>()

  /** The steps of the description that are registered frontend actions for [language], each on or off as the profile has it. */
  private fun actionsOf(language: Language): Map<CleanupAction, Boolean> = frontendActions.getOrPut(language.id) {
    model.items.mapNotNull { item -> CleanupAction.byId(item.id)?.takeIf { it.allowForLanguage(language) }?.let { it to item.enabled } }.toMap(HashMap())
  }

  /** The actions for [language], those of its base languages included (the nearer language wins). */
  fun getActionsForThisAndBaseLanguage(language: Language): Map<CleanupAction, Boolean>? {
    val result = LinkedHashMap<CleanupAction, Boolean>()
    var current: Language? = language
    while (current != null) {
      actionsOf(current).forEach { (action, enabled) -> result.putIfAbsent(action, enabled) }
      current = current.baseLanguage
    }
    parent?.getActionsForThisAndBaseLanguage(language)?.forEach { (action, enabled) -> result.putIfAbsent(action, enabled) }
    return result.ifEmpty { null }
  }

  fun createModel(enabledOnly: Boolean): TreeModel {
    val root = DefaultMutableTreeNode(model.name)
    for (item in model.items) {
      if (enabledOnly && !item.enabled) continue
      root.add(DefaultMutableTreeNode(item))
    }
    return DefaultTreeModel(root)
  }
}
