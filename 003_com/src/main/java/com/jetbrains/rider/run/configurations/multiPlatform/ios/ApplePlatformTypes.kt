package com.jetbrains.rider.run.configurations.multiPlatform.ios

/** The Apple platforms a .NET project can target (from the platform part of its framework, as in net8.0-ios). */
enum class ApplePlatformType(val presentation: String) {
    IOS("iOS"),
    MACOS("macOS"),
    MACCATALYST("Mac Catalyst"),
}
