// Stand-in for the platform's look-up of the client session a call runs in: here always the local client's.
package com.intellij.openapi.client

import com.intellij.openapi.project.Project

object ClientSessionsUtil {
  @JvmStatic fun getCurrentSession(project: Project): ClientProjectSession =
    ClientSessionsManager.getProjectSession(project) ?: error("No client session for $project")
}
