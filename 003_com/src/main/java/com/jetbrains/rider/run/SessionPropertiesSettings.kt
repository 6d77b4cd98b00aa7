package com.jetbrains.rider.run

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.debugger.settings.DotNetDebuggerSettings
import com.jetbrains.rider.model.debuggerWorker.SessionProperties

fun SessionProperties.bindToSettings(lifetime: Lifetime, project: Project): SessionProperties {
  if (!lifetime.isAlive) return this
  val settings = DotNetDebuggerSettings.getInstance()
  editAndContinueEnabled.set(settings.enableHotReload)
  breakOnUnhandledExceptions.set(settings.breakOnUnhandledExceptions)
  return this
}

@JvmName("bindToSettingsOf")
fun bindToSettings(properties: SessionProperties, lifetime: Lifetime, project: Project): SessionProperties =
  properties.bindToSettings(lifetime, project)
