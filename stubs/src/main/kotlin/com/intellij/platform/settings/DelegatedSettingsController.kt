// Stand-in for the platform's settings controller: reads and writes settings values by key.
package com.intellij.platform.settings

interface DelegatedSettingsController {
  fun <T : Any> getItem(key: String): T? = null
  fun <T : Any> setItem(key: String, value: T?) {}
}
