package com.jetbrains.rider.roslyn

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.RdRoslynHostModel
import com.jetbrains.rider.model.rdRoslynHostModel
import com.jetbrains.rider.protocol.protocol

@Service(Service.Level.PROJECT)
class RoslynHost(private val project: Project) {
  val model: RdRoslynHostModel get() = project.protocol.rdRoslynHostModel

  /**
   * A hot reload manager for the time of [lifetime]. Its status follows Roslyn: Ready while
   * Roslyn is ready, NotAlive otherwise (which ends the hot reload session that asked for it); the
   * backend's Roslyn serves it meanwhile.
   */
  fun createHotReloadManager(lifetime: com.jetbrains.rd.util.lifetime.Lifetime): com.jetbrains.rider.model.BackendHotReloadManagerModel {
    val manager = com.jetbrains.rider.model.BackendHotReloadManagerModel()
    model.roslynReady.advise(lifetime) { ready ->
      manager.status.set(if (ready) com.jetbrains.rider.model.Status.Ready else com.jetbrains.rider.model.Status.NotAlive)
    }
    model.hotReloadManagers.add(manager)
    lifetime.onTermination { model.hotReloadManagers.remove(manager) }
    return manager
  }

  companion object {
    fun getInstance(project: Project): RoslynHost = project.getService(RoslynHost::class.java)
  }
}
