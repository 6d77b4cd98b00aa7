package com.jetbrains.rider.searchEverywhere.preview

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereFoundElementInfo
import com.jetbrains.rd.ide.model.RdFileProjectDataForPreview

interface RiderPreviewBackendDataPropagator {
    fun makeDataForPropagation(item: SearchEverywhereFoundElementInfo): List<RdFileProjectDataForPreview>

    fun propagate(data: List<RdFileProjectDataForPreview>)
}
