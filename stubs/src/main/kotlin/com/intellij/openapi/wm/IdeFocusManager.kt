// Stand-in for the platform's focus manager: the frame that had focus last, if any.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project

class IdeFocusManager {
  @Volatile var lastFocusedFrame: IdeFrame? = null

  companion object {
    private val instance = IdeFocusManager()
    @JvmStatic fun getGlobalInstance(): IdeFocusManager = instance
    @JvmStatic fun getInstance(project: Project?): IdeFocusManager = instance
  }
}
