/*
 * Text-search contributor that reuses the platform's text search unchanged, except for adding
 * solution-relative left text to its extended info; the nested Factory builds one for each popup.
 */
package com.jetbrains.rider.searchEverywhere.contributors

import com.intellij.find.impl.TextSearchContributor
import com.intellij.ide.actions.searcheverywhere.ExtendedInfo
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rider.gotoType.mixinRiderSolutionRelativeLeftText

class RiderTextSearchEverywhereContributor(event: AnActionEvent) : TextSearchContributor(event) {

    override fun createExtendedInfo(): ExtendedInfo {
        val useAndRelative = super.createExtendedInfo()
        // Unlike the recent-files contributor, the result is used without a null check.
        return useAndRelative.mixinRiderSolutionRelativeLeftText()
    }

    /** Makes the contributor for each Search Everywhere popup. */
    class Factory : SearchEverywhereContributorFactory<Any> {
        override fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<Any> = RiderTextSearchEverywhereContributor(initEvent)
    }
}
