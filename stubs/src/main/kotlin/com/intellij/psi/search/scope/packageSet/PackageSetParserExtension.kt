// Stand-in for the platform's PackageSetParserExtension: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.psi.search.scope.packageSet

import com.intellij.openapi.extensions.ExtensionPointName

interface PackageSetParserExtension {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<PackageSetParserExtension>("com.intellij.scopeParserExtension")
  }
}
