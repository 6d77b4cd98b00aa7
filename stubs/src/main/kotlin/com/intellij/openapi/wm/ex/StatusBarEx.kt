// Stand-in for the platform's status bar implementation: progress balloons are printed.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.wm.StatusBar
import com.intellij.openapi.wm.StatusBarWidget

open class StatusBarEx(override val project: Project?) : StatusBar {
  private val widgets = java.util.concurrent.ConcurrentHashMap<String, StatusBarWidget>()
  override fun updateWidget(id: String) {}
  override fun getWidget(id: String): StatusBarWidget? = widgets[id]
  fun notifyProgressByBalloon(type: MessageType, htmlBody: String) = println("[status bar $type] $htmlBody")
}
