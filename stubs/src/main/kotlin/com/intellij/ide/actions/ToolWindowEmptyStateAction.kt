// Stand-in for the platform's empty-state helper of tool windows: relays out the tool window's content.
package com.intellij.ide.actions

import com.intellij.openapi.wm.ToolWindow

object ToolWindowEmptyStateAction {
  @JvmStatic fun rebuildContentUi(toolWindow: ToolWindow) {
    toolWindow.contentManager.component.revalidate()
    toolWindow.contentManager.component.repaint()
  }
}
