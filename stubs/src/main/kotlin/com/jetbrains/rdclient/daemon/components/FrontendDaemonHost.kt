// Stand-in for the client's daemon host of a project: a restart is taken and changes nothing here.
package com.jetbrains.rdclient.daemon.components

import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.daemon.DaemonKind
import java.util.concurrent.ConcurrentHashMap

class FrontendDaemonHost private constructor(val project: Project) {
  fun restart(kind: DaemonKind) {}

  companion object {
    private val hosts = ConcurrentHashMap<Project, FrontendDaemonHost>()
    @JvmStatic fun getInstance(project: Project): FrontendDaemonHost = hosts.getOrPut(project) { FrontendDaemonHost(project) }
  }
}
