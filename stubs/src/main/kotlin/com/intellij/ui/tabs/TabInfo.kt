// Stand-in for the platform's tab descriptions: a component with a title, a hidden flag and toolbar actions.
package com.intellij.ui.tabs

import com.intellij.openapi.actionSystem.ActionGroup
import javax.swing.Icon
import javax.swing.JComponent

open class TabInfo(var component: JComponent) {
  var text: String = ""
  var icon: Icon? = null
  var tooltipText: String? = null
  var isHidden: Boolean = false
  var group: ActionGroup? = null
    private set
  var place: String? = null
    private set

  fun setText(text: String): TabInfo = apply { this.text = text }

  fun setActions(group: ActionGroup?, place: String?): TabInfo = apply {
    this.group = group
    this.place = place
  }

  fun setActionsContextComponent(c: JComponent?): TabInfo = this
}

interface TabsListener {
  fun selectionChanged(oldSelection: TabInfo?, newSelection: TabInfo?) {}
  fun beforeSelectionChanged(oldSelection: TabInfo?, newSelection: TabInfo?) {}
}
