// Stand-in for the platform's CopyHandlerDelegate: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.refactoring.copy

import com.intellij.openapi.extensions.ExtensionPointName

interface CopyHandlerDelegate {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<CopyHandlerDelegate>("com.intellij.refactoring.copyHandler")
  }
}
