// Stand-in for the platform's toolbar implementation: a panel of the group's action buttons, and the call that refreshes every toolbar at once.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.SimpleActionToolbar
import javax.swing.JComponent

open class ActionToolbarImpl(place: String, group: ActionGroup, horizontal: Boolean) : javax.swing.JPanel(java.awt.BorderLayout()), ActionToolbar {
  private val toolbar = SimpleActionToolbar(place, group, horizontal)

  init { add(toolbar.component) }

  override fun getComponent(): JComponent = this
  override fun updateActionsImmediately() = toolbar.updateActionsImmediately()
  override fun getTargetComponent(): JComponent? = toolbar.targetComponent
  override fun setTargetComponent(component: JComponent?) { toolbar.targetComponent = component }

  companion object {
    /** How many times toolbars were asked to refresh; this host draws no toolbars of its own. */
    @Volatile var updateCount: Int = 0
      private set

    @JvmStatic fun updateAllToolbarsImmediately() { updateCount++ }
  }
}
