// Stand-in for the platform's action helpers: performing an action, wrapping and unwrapping delegates, client-property keys.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionWithDelegate
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionResult
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Key

object ActionUtil {
  @JvmField val SHOW_TEXT_IN_TOOLBAR: Key<Boolean> = Key.create("SHOW_TEXT_IN_TOOLBAR")
  @JvmField val INLINE_ACTIONS: Key<List<AnAction>> = Key.create("INLINE_ACTIONS")
  @JvmField val TOOLTIP_TEXT: Key<String> = Key.create("TOOLTIP_TEXT")
  /** What makes the component of an action that is not a custom-component action itself, kept on its presentation. */
  @JvmField val COMPONENT_PROVIDER: Key<CustomComponentAction> = Key.create("COMPONENT_PROVIDER")

  /** Updates the action for the event; false when it is then disabled. */
  @JvmStatic fun lastUpdateAndCheckDumb(action: AnAction, event: AnActionEvent, visibilityMatters: Boolean): Boolean {
    action.update(event)
    return if (visibilityMatters) event.presentation.isEnabledAndVisible else event.presentation.isEnabled
  }

  /** Runs [perform], the action's performing, telling the action listeners before and after. */
  @JvmStatic fun performDumbAwareWithCallbacks(action: AnAction, event: AnActionEvent, perform: Runnable) {
    val listeners = ApplicationManager.getApplication().messageBus.syncPublisher(AnActionListener.TOPIC)
    listeners.beforeActionPerformed(action, event)
    try {
      perform.run()
    } catch (e: Throwable) {
      listeners.afterActionPerformed(action, event, AnActionResult.failed(e))
      throw e
    }
    listeners.afterActionPerformed(action, event, AnActionResult.PERFORMED)
  }

  /** Updates the action and, when it is enabled, performs it. */
  @JvmStatic fun performActionDumbAwareWithCallbacks(action: AnAction, event: AnActionEvent) {
    action.update(event)
    if (event.presentation.isEnabled) performDumbAwareWithCallbacks(action, event) { action.actionPerformed(event) }
  }

  /** The action at the end of a chain of delegating actions. */
  @JvmStatic fun getDelegateChainRootAction(action: AnAction): AnAction {
    var a = action
    while (a is ActionWithDelegate<*>) a = a.delegate as? AnAction ?: break
    return a
  }

  /** A copy of the action that a component may register with its own shortcuts. */
  @JvmStatic fun wrap(action: AnAction): AnAction = object : AnAction(action.templatePresentation.text), ActionWithDelegate<AnAction> {
    override val delegate: AnAction get() = action
    override fun update(e: AnActionEvent) = action.update(e)
    override fun actionPerformed(e: AnActionEvent) = action.actionPerformed(e)
  }
}
