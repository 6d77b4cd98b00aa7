// Stand-in for the platform's EditorTabColorProvider: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.openapi.fileEditor.impl

import com.intellij.openapi.extensions.ExtensionPointName

interface EditorTabColorProvider {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<EditorTabColorProvider>("com.intellij.editorTabColorProvider")
  }
}
