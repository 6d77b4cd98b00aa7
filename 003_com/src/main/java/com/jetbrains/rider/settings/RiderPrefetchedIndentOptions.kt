package com.jetbrains.rider.settings

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdIndentSettings
import java.util.concurrent.ConcurrentHashMap

/** Indent settings of backend files fetched ahead of a cleanup, by the file's project model id, for as long as the cleanup lasts. */
@Service(Service.Level.PROJECT)
class RiderPrefetchedIndentOptions(private val project: Project) {
  private val settings = ConcurrentHashMap<Int, RdIndentSettings>()

  fun addIndentSetting(id: Int, indentSettings: RdIndentSettings, lifetime: Lifetime) {
    if (!lifetime.isAlive) return
    settings[id] = indentSettings
    lifetime.onTermination { settings.remove(id, indentSettings) }
  }

  val all: Map<Int, RdIndentSettings> get() = settings

  companion object {
    fun getInstance(project: Project): RiderPrefetchedIndentOptions = project.service()
  }
}
