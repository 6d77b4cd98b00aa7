package com.jetbrains.rider.environmentSetup

import com.intellij.openapi.progress.checkCanceled
import com.jetbrains.rider.environmentSetup.impl.EnvironmentSetupUtils
import java.io.File

/**
 * Suspends until the archive at the SdkFile URL is downloaded; cancellation is checked before
 * returning.
 */
suspend fun downloadArchive(fileToDownload: SdkFile): File {
    val url = fileToDownload.url

    // Downloads into a temp file named after the URL and hands that file to the block
    return EnvironmentSetupUtils.download(url, false) { downloadedFile ->
        checkCanceled()
        downloadedFile
    }
}
