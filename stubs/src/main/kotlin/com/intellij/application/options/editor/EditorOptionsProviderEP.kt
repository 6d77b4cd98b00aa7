// Stand-in for the platform's editor settings pages as plugin.xml registers them.
package com.intellij.application.options.editor

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.ConfigurableEP

class EditorOptionsProviderEP : ConfigurableEP() {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<EditorOptionsProviderEP>("com.intellij.editorOptionsProvider")
  }
}
