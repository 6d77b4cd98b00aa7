// Stand-in for the platform's popup menus of actions.
package com.intellij.openapi.ui

import com.intellij.openapi.actionSystem.ActionGroup
import java.awt.Component
import javax.swing.JMenuItem
import javax.swing.JPopupMenu

object JBPopupMenu {
  /** Shows [group]'s actions in a menu under [component]. */
  @JvmStatic fun showBelow(component: Component, place: String, group: ActionGroup) {
    val menu = JPopupMenu()
    for (action in group.getChildren(null)) menu.add(JMenuItem(action.templatePresentation.text))
    if (component.isShowing) menu.show(component, 0, component.height)
  }
}
