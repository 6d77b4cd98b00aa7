package com.jetbrains.rider.hotReload

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.OptProperty

/**
 * The hot reload settings of the project as the backend reports them. Until it has, each setting is
 * unknown (no value), which callers treat as off.
 */
@Service(Service.Level.PROJECT)
class HotReloadHost(private val project: Project) {
  val hotReloadEnabled = OptProperty<Boolean>()
  val blazorWasmHotReloadEnabled = OptProperty<Boolean>()

  companion object {
    fun getInstance(project: Project): HotReloadHost = project.service()
  }
}
