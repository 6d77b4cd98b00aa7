// Stand-in for the platform's SearchTopHitProvider: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.ide

import com.intellij.openapi.extensions.ExtensionPointName

interface SearchTopHitProvider {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<SearchTopHitProvider>("com.intellij.search.topHitProvider")
  }
}
