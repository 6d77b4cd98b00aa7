// Stand-in for the protocol platform's settings controller: values kept by a storage service of the application or of a project.
package com.jetbrains.rd.platform.codeWithMe.settings

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.project.Project
import com.intellij.platform.settings.DelegatedSettingsController

/** Where a settings controller keeps its values. */
interface SettingsStorageService {
  fun getValue(key: String): Any?
  fun setValue(key: String, value: Any?)
}

abstract class RdSettingsController(private val project: Project?) : DelegatedSettingsController {
  protected val componentManager: ComponentManager get() = project ?: ApplicationManager.getApplication()

  abstract fun getStorageService(): SettingsStorageService
  abstract fun createProjectController(project: Project): DelegatedSettingsController

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> getItem(key: String): T? = getStorageService().getValue(key) as T?
  override fun <T : Any> setItem(key: String, value: T?) = getStorageService().setValue(key, value)
}
