package com.jetbrains.rider.ui

import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowFactory
import com.jetbrains.rd.util.lifetime.Lifetime

/** A tool window factory whose content lives as long as the project: the lifetime ends when the project closes. */
abstract class RiderToolWindowFactory : ToolWindowFactory, DumbAware {
  final override fun createToolWindowContent(project: Project, toolWindow: ToolWindow) {
    createToolWindowContent(project, toolWindow, project.createLifetime())
  }

  abstract fun createToolWindowContent(project: Project, toolWindow: ToolWindow, lifetime: Lifetime)
}
