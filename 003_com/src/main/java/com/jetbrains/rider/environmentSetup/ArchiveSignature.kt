/*
 * Fetches the file at the SDK file's url with ".sha256.asc" appended, returning it through an
 * identity lambda.
 */
package com.jetbrains.rider.environmentSetup

import com.jetbrains.rider.environmentSetup.impl.EnvironmentSetupUtils
import java.io.File

suspend fun SdkFile.archiveSignature(): File {
    return EnvironmentSetupUtils.download("$url.sha256.asc", false) { it }
}
