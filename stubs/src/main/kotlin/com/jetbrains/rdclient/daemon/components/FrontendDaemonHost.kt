// Stand-in for the client's daemon host: restarting a daemon asks for its highlighting again (counted here).
package com.jetbrains.rdclient.daemon.components

import com.intellij.openapi.project.Project
import com.jetbrains.rdclient.daemon.DaemonKind
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class FrontendDaemonHost private constructor(val project: Project) {
  private val restarts = ConcurrentHashMap<DaemonKind, AtomicInteger>()

  fun restart(kind: DaemonKind) { restarts.getOrPut(kind) { AtomicInteger() }.incrementAndGet() }

  fun restartCount(kind: DaemonKind): Int = restarts[kind]?.get() ?: 0

  companion object {
    private val hosts = ConcurrentHashMap<Project, FrontendDaemonHost>()
    @JvmStatic fun getInstance(project: Project): FrontendDaemonHost = hosts.getOrPut(project) { FrontendDaemonHost(project) }
  }
}
