// Stand-in for the platform's extension that picks the range the Search Everywhere preview highlights in a file.
package com.intellij.ide.actions.searcheverywhere

import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile
import com.intellij.usageView.UsageInfo

interface SearchEverywherePreviewPrimaryUsageFinder {
  /** The usage to show for [psiFile], and what to dispose when the preview closes; null when this finder has none. */
  fun findPrimaryUsageInfo(psiFile: PsiFile): Pair<UsageInfo, Disposable?>?

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<SearchEverywherePreviewPrimaryUsageFinder>("com.intellij.searchEverywherePreviewPrimaryUsageFinder")
  }
}
