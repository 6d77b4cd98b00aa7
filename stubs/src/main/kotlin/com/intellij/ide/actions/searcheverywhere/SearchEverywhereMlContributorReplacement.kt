// Stand-in for the platform's replacement of contributors by ranked ones (none registered here).
package com.intellij.ide.actions.searcheverywhere

import com.intellij.openapi.extensions.ExtensionPointName

interface SearchEverywhereMlContributorReplacement {
  fun replaceInSeparateTab(contributor: SearchEverywhereContributor<*>): SearchEverywhereContributor<*>

  companion object {
    @JvmStatic val EP_NAME = ExtensionPointName<SearchEverywhereMlContributorReplacement>("com.intellij.searchEverywhereMlContributorReplacement")
    /** The first registered replacement, or null when there is none. */
    @JvmStatic val firstExtension: SearchEverywhereMlContributorReplacement? get() = EP_NAME.extensionList.firstOrNull()
  }
}
