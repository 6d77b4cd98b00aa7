/*
 * Downloads the key file from one fixed URL and returns it through an identity lambda.
 */
package com.jetbrains.rider.environmentSetup

import com.jetbrains.rider.environmentSetup.impl.EnvironmentSetupUtils
import java.io.File

suspend fun pgpKeyRingFile(): File  {
    return EnvironmentSetupUtils.download("https://downloads.vendor.example/KEYS", false) { it }
}
