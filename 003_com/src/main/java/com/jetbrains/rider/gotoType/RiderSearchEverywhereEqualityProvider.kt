/*
 * Decides what Search Everywhere does with a newly found result. The decision never consults
 * alreadyFoundItems. A PSI file from a PSIPresentationBgRendererWrapper contributor whose virtual
 * file lies outside the solution scope is skipped; every other result gets DoNothing.
 */
package com.jetbrains.rider.gotoType

import com.intellij.ide.actions.searcheverywhere.PSIPresentationBgRendererWrapper
import com.intellij.ide.actions.searcheverywhere.SEResultsEqualityProvider
import com.intellij.ide.actions.searcheverywhere.SEResultsEqualityProvider.SEEqualElementsActionType
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo
import com.intellij.psi.PsiFile
import com.jetbrains.rider.ideaInterop.find.scopes.RiderSolutionScope

class RiderSearchEverywhereEqualityProvider : SEResultsEqualityProvider {
    override fun compareItems(newItem: SearchEverywhereFoundElementInfo, alreadyFoundItems: List<SearchEverywhereFoundElementInfo>): SEEqualElementsActionType {
        // A null from the helper means no rule applied, and it maps to DoNothing.
        return getActionTypeForItem(newItem) ?: SEEqualElementsActionType.DoNothing
    }

    // Skips files found by the PSI contributor that lie outside the solution scope
    private fun getActionTypeForItem(item: SearchEverywhereFoundElementInfo): SEEqualElementsActionType? {
        if (item.contributor is PSIPresentationBgRendererWrapper<*>) {
            val r = (item.element as? PSIPresentationBgRendererWrapper.PsiItemWithPresentation)?.item
            val file = r as? PsiFile
            if (file != null) {
                // A file with no virtual file cannot be checked against the scope, so it is not
                // skipped.
                file.virtualFile?.let { virtualFile ->
                    val project = file.project
                    // A new solution scope is built for every file being checked.
                    if (!RiderSolutionScope(project, true).contains(virtualFile)) {
                        return SEEqualElementsActionType.Skip
                    }
                }
            }
        }
        return null
    }
}
