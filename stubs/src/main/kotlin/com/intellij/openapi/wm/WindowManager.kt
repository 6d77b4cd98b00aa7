// Stand-in for the platform's window manager: each open project has a frame with a status bar.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ex.StatusBarEx
import javax.swing.JComponent

/** The frame of a project. */
class IdeFrame(val project: Project?) {
  val component: JComponent = javax.swing.JRootPane()
  val statusBar: StatusBar = StatusBarEx(project)
}

open class WindowManager {
  private val frames = java.util.concurrent.ConcurrentHashMap<Project, IdeFrame>()
  fun getIdeFrame(project: Project?): IdeFrame? = project?.let { frames.getOrPut(it) { IdeFrame(it) } }

  companion object {
    private val manager = WindowManager()
    @JvmStatic fun getInstance(): WindowManager = manager
  }
}
