package com.jetbrains.rider.gotoType

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereMlContributorReplacement
import com.intellij.ide.actions.searcheverywhere.TabsCustomizationStrategy

/**
 * Keeps only the contributors shown in a separate tab and lets the first
 * [SearchEverywhereMlContributorReplacement] extension, if any, replace each of them.
 */
class RiderSearchEverywhereTabsCustomizationStrategy: TabsCustomizationStrategy {
    /**
     * Order of the input is kept; the result can be empty.
     */
    override fun getSeparateTabContributors(contributors: List<SearchEverywhereContributor<*>>): List<SearchEverywhereContributor<*>> {
        val separateTab: List<SearchEverywhereContributor<*>> =
            contributors.filter{it.isShownInSeparateTab}

        // Only the first registered replacement is used; with none registered, the filtered
        // contributors are returned as they are.
        when (val replacement = SearchEverywhereMlContributorReplacement.firstExtension) {
            null -> return separateTab
            else -> return separateTab.map{replacement.replaceInSeparateTab(it)}
        }
    }
}
