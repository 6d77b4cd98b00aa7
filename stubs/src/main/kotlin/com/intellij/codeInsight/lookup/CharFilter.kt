// Stand-in for the platform's CharFilter: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.codeInsight.lookup

import com.intellij.openapi.extensions.ExtensionPointName

abstract class CharFilter {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<CharFilter>("com.intellij.lookup.charFilter")
  }
}
