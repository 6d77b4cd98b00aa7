// Stand-in for the platform's action update session: presentations and children computed once per update, and helpers of the updater.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ActionManager

/** The update an event is part of. */
open class UpdateSession {
  companion object {
    @JvmField val EMPTY = UpdateSession()
  }
}

/** An update that computes presentations and children on demand, each once. */
open class SuspendingUpdateSession(val dataContext: DataContext, val place: String) : UpdateSession() {
  private val presentations = java.util.concurrent.ConcurrentHashMap<AnAction, Presentation>()
  private val children = java.util.concurrent.ConcurrentHashMap<ActionGroup, List<AnAction>>()

  /** Runs [action] as a read action; this host reads without locks. */
  fun <T> readAction(action: () -> T): T = action()

  suspend fun presentationSuspend(action: AnAction): Presentation = presentations.getOrPut(action) {
    val event = AnActionEvent(dataContext, action.templatePresentation.clone(), place).also { it.updateSession = this }
    action.update(event)
    event.presentation
  }

  suspend fun childrenSuspend(group: ActionGroup): List<AnAction> = children.getOrPut(group) {
    group.getChildren(AnActionEvent(dataContext, group.templatePresentation.clone(), place).also { it.updateSession = this }).toList()
  }
}

/** Presentations of actions kept for one UI. */
open class PresentationFactory {
  private val presentations = java.util.concurrent.ConcurrentHashMap<AnAction, Presentation>()
  fun getPresentation(action: AnAction): Presentation = presentations.getOrPut(action) { action.templatePresentation.clone() }
}

/** Thrown to skip an operation of the updater for now. */
class SkipOperation(val operation: String) : RuntimeException(operation, null, false, false)

object Utils {
  /** A description of an operation on an action for logs: the operation, the action's id (or class) and the place. */
  @JvmStatic
  fun operationName(action: Any?, operation: String?, place: String?, idProvider: (Any) -> String? = { (it as? AnAction)?.let { a -> ActionManager.getInstance().getId(a) } }): String {
    val id = action?.let { idProvider(it) } ?: action?.javaClass?.simpleName ?: "null"
    return (if (operation.isNullOrEmpty()) "" else "$operation ") + "#$id" + (if (place.isNullOrEmpty()) "" else " in $place")
  }
}

/** The actions in the order their promoters give; this host has no promoters, so the order is kept. */
fun rearrangeByPromoters(actions: List<AnAction>, context: DataContext): List<AnAction> = actions.toList()

/** Cancels the action updates in progress; the reason is logged. */
fun cancelAllUpdates(reason: String) {
  com.intellij.openapi.diagnostic.Logger.getInstance("#com.intellij.openapi.actionSystem.impl").debug("cancel all updates: $reason")
}
