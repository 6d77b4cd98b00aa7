// Stand-in for the platform's extended action manager: it also remembers the last action performed.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.actionSystem.ActionManager

open class ActionManagerEx : ActionManager() {
  /** The id of the action performed last; null before any (the host sets it when it performs one). */
  @Volatile var lastPreformedActionId: String? = null

  companion object {
    @JvmStatic fun getInstanceEx(): ActionManagerEx = getInstance() as ActionManagerEx
  }
}
