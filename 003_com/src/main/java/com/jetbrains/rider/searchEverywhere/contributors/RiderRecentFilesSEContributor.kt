/*
 * Recent-files Search Everywhere contributor that keeps the platform's behaviour, adds
 * solution-relative left text to its extended info, and takes part in backend previews. The
 * preview methods hand off to a helper built for the event's project. The preview session calls
 * makeDataForPropagation for each found item, merges the results, and then calls propagate once
 * with that list.
 */
package com.jetbrains.rider.searchEverywhere.contributors

import com.intellij.ide.actions.searcheverywhere.ExtendedInfo
import com.intellij.ide.actions.searcheverywhere.RecentFilesSEContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rd.ide.model.RdFileProjectDataForPreview
import com.jetbrains.rider.gotoType.mixinRiderSolutionRelativeLeftText
import com.jetbrains.rider.searchEverywhere.preview.RiderPreviewBackendDataPropagator
import com.jetbrains.rider.searchEverywhere.preview.RiderPreviewBackendDataPropagatorHelper

class RiderRecentFilesSEContributor(event: AnActionEvent) : RecentFilesSEContributor(event), RiderPreviewBackendDataPropagator {

    /**
     * The helper is bound to the event's project, so building the contributor throws when the
     * event has no project.
     */
    private val myBackendPropagator = RiderPreviewBackendDataPropagatorHelper(event.project!!)

    override fun createExtendedInfo(): ExtendedInfo? {
        val useandRelative = super.createExtendedInfo()
        // When the platform gives no extended info, none is shown.
        return useandRelative?.mixinRiderSolutionRelativeLeftText()
    }

    /**
     * Returns an empty list for items that don't resolve to a file in a project with a custom
     * location.
     */
    override fun makeDataForPropagation(item: SearchEverywhereFoundElementInfo): List<RdFileProjectDataForPreview> =
        myBackendPropagator.doMakeDataForPropagation(item)

    /**
     * Sends the merged data in one request; an empty list is still sent.
     */
    override fun propagate(data: List<RdFileProjectDataForPreview>) =
        myBackendPropagator.doPropagate(data)

    /** Makes the contributor for each Search Everywhere popup. */
    class Factory : SearchEverywhereContributorFactory<Any> {
        override fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<Any> = RiderRecentFilesSEContributor(initEvent)
    }
}
