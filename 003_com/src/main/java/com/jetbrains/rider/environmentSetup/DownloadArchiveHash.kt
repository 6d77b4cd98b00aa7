package com.jetbrains.rider.environmentSetup

import com.intellij.openapi.progress.checkCanceled
import com.jetbrains.rider.environmentSetup.impl.EnvironmentSetupUtils
import java.io.File

suspend fun downloadArchiveHash(fileToDownload: SdkFile): File {
    // The hash lives beside the archive: for example, ".../sdk.zip" is fetched as
    // ".../sdk.zip.sha256".
    val url = fileToDownload.url + ".sha256"

    // Downloads into a temp file named after the URL and hands that file to the block
    return EnvironmentSetupUtils.download(url, false) { downloadedFile ->
        checkCanceled()
        downloadedFile
    }
}
