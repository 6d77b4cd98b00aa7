// Stand-in for the platform's activities run after a project opens, registered under postStartupActivity.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

interface ProjectActivity {
  suspend fun execute(project: Project)
}
