// Stand-in for the platform's settings dialogs: editing a settings page applies it when it is modified (no dialog here).
package com.intellij.openapi.options

import com.intellij.openapi.project.Project

open class ShowSettingsUtil {
  /** Shows [configurable] for editing; answers whether it was applied. */
  fun editConfigurable(project: Project?, configurable: Configurable): Boolean {
    configurable.createComponent()
    configurable.reset()
    if (!configurable.isModified()) return false
    configurable.apply()
    return true
  }

  /** The settings pages asked for by name or id, in order (there is no dialog to open). */
  val shownPages: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
  fun showSettingsDialog(project: Project?, nameToSelect: String) { shownPages += nameToSelect }

  companion object {
    private val instance = ShowSettingsUtil()
    @JvmStatic fun getInstance(): ShowSettingsUtil = instance
  }
}
