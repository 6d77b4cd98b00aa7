// Stand-in for the platform's MoveHandlerDelegate: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.refactoring.move

import com.intellij.openapi.extensions.ExtensionPointName

abstract class MoveHandlerDelegate {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<MoveHandlerDelegate>("com.intellij.refactoring.moveHandler")
  }
}
