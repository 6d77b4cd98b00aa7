// Stand-in for the platform's settings controller: reads and writes settings values by key, and makes one for each project.
package com.intellij.platform.settings

import com.intellij.openapi.project.Project

interface DelegatedSettingsController {
  fun <T : Any> getItem(key: String): T? = null
  fun <T : Any> setItem(key: String, value: T?) {}
  fun createChild(project: Project): DelegatedSettingsController? = null
}
