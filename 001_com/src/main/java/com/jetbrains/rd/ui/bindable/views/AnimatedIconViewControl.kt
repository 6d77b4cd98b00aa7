/*
 * Turns a BeAnimatedIcon model into a Swing component: a static localized label for the DEFAULT
 * type, or an AsyncProcessIcon whose visibility follows the model. getAction wraps that same
 * binding in a ComponentActionWrapper, so the icon can also appear where an action is needed.
 */
package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.util.ui.AsyncProcessIcon
import com.jetbrains.ide.model.uiautomation.BeAnimatedIcon
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.ide.model.uiautomation.PredefinedType
import com.jetbrains.rd.ui.ComponentActionWrapper
import com.jetbrains.rd.ui.RdUiBundle
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.listControl.IActionOwner
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel

class AnimatedIconViewControl : ViewBinder<BeAnimatedIcon>, IActionOwner<BeAnimatedIcon> {
  override fun getAction(lifetime: Lifetime, viewModel: BeAnimatedIcon): AnAction = ComponentActionWrapper { bindControl(viewModel, lifetime) }

  override fun bind(viewModel: BeAnimatedIcon, lifetime: Lifetime): JComponent {
    // Only PROCESS_ICON gets animation and a visibility binding; DEFAULT ignores the model's text
    // and visibility.
    return when (viewModel.predefinedType) {
      PredefinedType.DEFAULT -> {
        JLabel(RdUiBundle.message("becontrols.async.icons.only"))
      }
      PredefinedType.PROCESS_ICON -> {
        AsyncProcessIcon(viewModel.text).apply {
          // The subscription lasts as long as the lifetime, and any state other than Visible hides
          // the icon.
          viewModel.visible.advise(lifetime) { visibility ->
            isVisible = visibility == ControlVisibility.Visible
          }
        }
      }
    }
  }

  private fun bindControl(icon: BeAnimatedIcon, lifetime: Lifetime) = bind(icon, lifetime)
}
