/*
 * Maps a target framework's platform string, compared without regard to case, to an Apple platform
 * type, or null for any other value.
 */
package com.jetbrains.rider.run.configurations.multiPlatform.ios

import com.jetbrains.rider.run.configurations.NetTfmInfo

fun NetTfmInfo.toPlatformType() = when (platform?.lowercase()) {
    "ios" -> ApplePlatformType.IOS
    "macos" -> ApplePlatformType.MACOS
    "maccatalyst" -> ApplePlatformType.MACCATALYST
    else -> null
}
