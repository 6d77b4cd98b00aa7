package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo
import com.jetbrains.rd.ide.model.RdFileProjectDataForPreview

/**
 * A contributor whose found items can have their preview requested from the backend in advance.
 */
interface RiderPreviewBackendDataPropagator {
    /** The backend keys of one found item; none when it cannot be previewed. */
    fun makeDataForPropagation(item: SearchEverywhereFoundElementInfo): List<RdFileProjectDataForPreview>

    /** Sends the keys to the backend in one request. */
    fun propagate(data: List<RdFileProjectDataForPreview>)
}
