// Stand-in for the platform's focus manager: the frame that had focus last, if any.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

class IdeFocusManager {
  @Volatile var lastFocusedFrame: IdeFrame? = null

  /** Asks Swing to focus [component]; done at once (whether the window has focus is up to the desktop). */
  fun requestFocus(component: java.awt.Component, forced: Boolean): com.intellij.openapi.util.ActionCallback {
    component.requestFocusInWindow()
    return com.intellij.openapi.util.ActionCallback().setDone()
  }

  companion object {
    private val instance = IdeFocusManager()
    @JvmStatic fun getGlobalInstance(): IdeFocusManager = instance
    @JvmStatic fun getInstance(project: Project?): IdeFocusManager = instance
  }
}
