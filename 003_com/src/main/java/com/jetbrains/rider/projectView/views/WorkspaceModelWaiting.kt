package com.jetbrains.rider.projectView.views

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

/**
 * Runs [action] once the project's workspace model has taken the updates queued so far: later on
 * the UI thread, and not at all when the project is closed by then.
 */
fun waitForWorkspaceModelAndExecute(project: Project, action: () -> Unit) {
  ApplicationManager.getApplication().invokeLater({ action() }, project.disposed)
}
