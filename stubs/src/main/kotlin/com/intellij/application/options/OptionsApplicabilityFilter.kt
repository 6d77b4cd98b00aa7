// Stand-in for the platform's OptionsApplicabilityFilter: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.application.options

import com.intellij.openapi.extensions.ExtensionPointName

interface OptionsApplicabilityFilter {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<OptionsApplicabilityFilter>("com.intellij.optionsApplicabilityFilter")
  }
}
