// Stand-in for the platform's run dashboard of the Services tool window: its contents, one per run.
package com.intellij.execution.dashboard

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.ui.content.ContentManager

open class RunDashboardManager(val project: Project) {
  val dashboardContentManager: ContentManager = ContentManager()

  companion object {
    private val KEY = Key.create<RunDashboardManager>("standin.RunDashboardManager")

    @JvmStatic
    fun getInstance(project: Project): RunDashboardManager = synchronized(project) {
      project.getUserData(KEY) ?: RunDashboardManager(project).also { project.putUserData(KEY, it) }
    }
  }
}
