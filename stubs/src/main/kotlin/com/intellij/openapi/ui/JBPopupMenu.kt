// Stand-in for the platform's popup menus of actions: a menu item performs its action when chosen.
package com.intellij.openapi.ui

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import java.awt.Component
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

object JBPopupMenu {
  /** The menu shown last; without a screen it is not on one, but its items can be chosen. */
  @Volatile var shown: JPopupMenu? = null
    private set

  /** Shows [group]'s actions in a menu under [component]. */
  @JvmStatic fun showBelow(component: Component, place: String, group: ActionGroup) {
    val menu = JPopupMenu()
    for (action in group.getChildren(null)) {
      val item = JMenuItem(action.templatePresentation.text, action.templatePresentation.icon)
      item.addActionListener { action.actionPerformed(AnActionEvent(DataManager.getInstance().getDataContext(component), action.templatePresentation.clone(), place)) }
      menu.add(item)
    }
    shown = menu
    if (component.isShowing) menu.show(component, 0, component.height)
  }
}
