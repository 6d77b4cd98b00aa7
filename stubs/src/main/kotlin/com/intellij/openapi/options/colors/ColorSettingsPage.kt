// Stand-in for the platform's ColorSettingsPage: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.openapi.options.colors

import com.intellij.openapi.extensions.ExtensionPointName

interface ColorSettingsPage {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<ColorSettingsPage>("com.intellij.colorSettingsPage")
  }
}
