/*
 * Shows a backend-described IDE action as a toolbar ActionButton. resolveAction looks the action
 * up by the model's presentation first, then by its actionId. If both fail, it falls back to a
 * placeholder action labelled with a localized unavailable message, so bind always has an action
 * to show. bind then picks the button class that matches the action's template presentation.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import com.jetbrains.ide.model.uiautomation.BeBackendIdeAction
import com.jetbrains.rd.actions.ActionProvider
import com.jetbrains.rd.ui.RdUiBundle
import com.jetbrains.rd.ui.bedsl.extensions.getExtended
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent

class BackendIdeActionViewControl : ViewBinder<BeBackendIdeAction>, IActionOwner<BeBackendIdeAction> {
  override fun getAction(lifetime: Lifetime, viewModel: BeBackendIdeAction): AnAction {
    return resolveAction(viewModel)
  }

  private fun resolveAction(viewModel: BeBackendIdeAction): AnAction {
    // Order matters: a presentation match wins over an id match, and a new placeholder is created
    // on each call when neither is found.
    return ActionProvider.getAction(viewModel.presentation)
           ?: ActionProvider.getAction(viewModel.actionId, null)
           ?: EmptyAction.createEmptyAction(RdUiBundle.message("action.unavailable"), null, false)
  }

  override fun bind(viewModel: BeBackendIdeAction, lifetime: Lifetime): JComponent {

    val action = getAction(lifetime, viewModel)

    // Extended values on the model override the defaults. The place falls back to "unknown", and
    // the presentation to a clone of the template, so the button's updates never change the
    // action's shared template presentation.
    val place = viewModel.getExtended<String>("place") ?: "unknown"
    val presentation = viewModel.getExtended<Presentation>("presentation") ?: action.templatePresentation.clone()

    val button: ActionButton
    // The property may be absent, so only an explicit true selects the text-showing button.
    if (action.templatePresentation.getClientProperty(ActionUtil.SHOW_TEXT_IN_TOOLBAR) == true) {
      button = ActionButtonWithText(action, presentation, place, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)
    }
    else {
      button = ActionButton(action, presentation, place, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE)
    }

    return button
  }
}
