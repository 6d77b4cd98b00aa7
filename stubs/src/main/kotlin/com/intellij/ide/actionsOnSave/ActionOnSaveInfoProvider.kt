// Stand-in for the platform's ActionOnSaveInfoProvider: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.ide.actionsOnSave

import com.intellij.openapi.extensions.ExtensionPointName

abstract class ActionOnSaveInfoProvider {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<ActionOnSaveInfoProvider>("com.intellij.actionOnSaveInfoProvider")
  }
}
