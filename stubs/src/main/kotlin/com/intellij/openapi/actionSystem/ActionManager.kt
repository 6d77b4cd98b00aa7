// Stand-in for the platform's ActionManager: the actions and groups that plugin.xml files register, by id.
package com.intellij.openapi.actionSystem

import standin.Host
import standin.Instances

open class ActionManager {
  private val made = LinkedHashMap<String, AnAction>()

  @Synchronized
  open fun getAction(id: String): AnAction? {
    made[id]?.let { return it }
    val reg = Host.actions[id] ?: return null
    val action = if (reg.className != null) Instances.create(Instances.loadClass(reg.className)) as AnAction else DefaultActionGroup()
    reg.element.getAttribute("text").takeIf { it.isNotEmpty() }?.let { action.templatePresentation.text = it }
    made[id] = action
    if (reg.isGroup && action is DefaultActionGroup) {
      Host.children(reg.element).mapNotNull { it.getAttribute("id").ifEmpty { null } }.forEach { child -> getAction(child)?.let { action.add(it) } }
    }
    return action
  }

  @Synchronized
  open fun getId(action: AnAction): String? = made.entries.firstOrNull { it.value === action }?.key

  @Synchronized
  open fun registerAction(id: String, action: AnAction) { made[id] = action }

  @Synchronized
  open fun unregisterAction(id: String) { made.remove(id) }

  @Synchronized
  open fun replaceAction(id: String, action: AnAction) { made[id] = action }

  open fun getActionIdList(prefix: String): List<String> = (Host.actions.keys + made.keys).distinct().filter { it.startsWith(prefix) }

  companion object {
    private val manager by lazy { Host.boot(); ActionManager() }
    @JvmStatic fun getInstance(): ActionManager = manager
  }
}
