package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.rd.ide.model.RdPreviewSession
import com.jetbrains.rd.util.lifetime.Lifetime

data class FrontendSearchEverywherePreviewSession(
    val lifetime: Lifetime,
    val rdSession: RdPreviewSession
) {
    /**
     * Keyed by propagator so that each one later sends one merged request for all its items.
     */
    internal var mutableFoundItemsWithPreview: MutableMap<RiderPreviewBackendDataPropagator,
            MutableList<SearchEverywhereFoundElementInfo>> = mutableMapOf()

    /**
     * A read-only view of the same map, not a copy.
     */
    val foundItemsWithPreview: Map<RiderPreviewBackendDataPropagator, List<SearchEverywhereFoundElementInfo>>
        get() = mutableFoundItemsWithPreview

    @Volatile var eagerRequestsCount: Int = 0
    @Volatile var allItemsPreviewGotRequested: Boolean = false

    @RequiresBackgroundThread
    fun calculateKeysAndRequestPreviewForAllItems() {
        // A propagator whose items produce no keys still gets one call, with an empty list. The
        // search listener adds to the map meanwhile, so a copy taken under the session's lock is read.
        for ((backendPropagator, itemsToPropagate) in synchronized(this) { foundItemsWithPreview.mapValues { it.value.toList() } }) {
            // Merge keys from all found items
            val listOfKeys = itemsToPropagate.flatMap { item ->
                backendPropagator.makeDataForPropagation(item)
            }

            backendPropagator.propagate(listOfKeys)
        }
    }
}
