// Stand-in for the platform's IconLayerProvider: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.ide

import com.intellij.openapi.extensions.ExtensionPointName

interface IconLayerProvider {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<IconLayerProvider>("com.intellij.iconLayerProvider")
  }
}
