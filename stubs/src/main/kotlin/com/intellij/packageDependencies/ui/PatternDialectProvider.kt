// Stand-in for the platform's PatternDialectProvider: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.packageDependencies.ui

import com.intellij.openapi.extensions.ExtensionPointName

abstract class PatternDialectProvider {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<PatternDialectProvider>("com.intellij.patternDialectProvider")
  }
}
