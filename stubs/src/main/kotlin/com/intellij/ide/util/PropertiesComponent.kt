// Stand-in for the platform's named string values of the application and of each project (kept in memory here).
package com.intellij.ide.util

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

class PropertiesComponent private constructor() {
  private val values = ConcurrentHashMap<String, String>()

  fun getValue(name: String): String? = values[name]
  fun getValue(name: String, defaultValue: String): String = values[name] ?: defaultValue
  fun setValue(name: String, value: String?) { if (value == null) values.remove(name) else values[name] = value }
  fun unsetValue(name: String) { values.remove(name) }
  fun getBoolean(name: String, defaultValue: Boolean = false): Boolean = values[name]?.toBoolean() ?: defaultValue
  fun setValue(name: String, value: Boolean) { values[name] = value.toString() }
  fun setValue(name: String, value: Boolean, defaultValue: Boolean) { if (value == defaultValue) values.remove(name) else values[name] = value.toString() }

  companion object {
    private val application = PropertiesComponent()
    private val projects = ConcurrentHashMap<Project, PropertiesComponent>()
    @JvmStatic fun getInstance(): PropertiesComponent = application
    @JvmStatic fun getInstance(project: Project): PropertiesComponent = projects.getOrPut(project) { PropertiesComponent() }
  }
}
