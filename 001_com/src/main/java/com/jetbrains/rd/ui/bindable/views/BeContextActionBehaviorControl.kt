/*
 * Binds the model's content view, then registers keyboard shortcuts on that component for each
 * context action in the model. Each action is handled under its own item lifetime, so its shortcut
 * registration is undone when the action leaves the list or the binding ends.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.rd.createNestedDisposable
import com.jetbrains.ide.model.uiautomation.BeContextAction
import com.jetbrains.ide.model.uiautomation.BeContextActionBehavior
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getAction
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.ui.util.getShortcutSet
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.actions.base.BackendActionTrait
import javax.swing.JComponent

class BeContextActionBehaviorControl : ViewBinder<BeContextActionBehavior> {
  override fun bind(viewModel: BeContextActionBehavior, lifetime: Lifetime): JComponent {
    val component = getView(viewModel.content, lifetime)
    // The viewable list calls the handler for each action already in the list and for each one
    // added later.
    viewModel.actions.view(lifetime) { lt, _, action ->
      registerShortcut(lifetime, component, lt, action)
    }
    return component
  }

  /**
   * Backend actions get BackendShortcutSpecificWrapper; any other action is wrapped by
   * ActionUtil.wrap before registering, so the action object itself is not the one holding the
   * custom shortcut.
   */
  private fun registerShortcut(lifetime: Lifetime, component: JComponent, lt: Lifetime, action: BeContextAction) {
    // An action with no shortcut set, or one that resolves to no AnAction, is skipped without
    // error.
    val shortcutSet = action.shortcut.getShortcutSet() ?: return
    // The action is resolved with the outer binding lifetime, while the registration is tied to
    // the item lifetime through a nested disposable.
    val anAction = action.action.getAction(lifetime) ?: return
    (if (anAction is BackendActionTrait) BackendShortcutSpecificWrapper(anAction) else ActionUtil.wrap(anAction)).registerCustomShortcutSet(
      shortcutSet, component, lt.createNestedDisposable())
  }
}
