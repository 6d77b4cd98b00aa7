// Stand-in for the platform's extended tool window interface.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.wm.ToolWindow

interface ToolWindowEx : ToolWindow {
  fun setTabActions(vararg actions: AnAction)
  /** Actions added to the tool window's gear (options) menu. */
  fun setAdditionalGearActions(group: com.intellij.openapi.actionSystem.ActionGroup?) {}
}
