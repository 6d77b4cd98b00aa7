// Stand-in for the platform's status bar implementation: progress balloons are printed.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.wm.StatusBar

open class StatusBarEx(override val project: Project?) : StatusBar {
  override fun updateWidget(id: String) {}
  fun notifyProgressByBalloon(type: MessageType, htmlBody: String) = println("[status bar $type] $htmlBody")
}
