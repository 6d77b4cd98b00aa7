package com.jetbrains.rider.cpp.run.configurations

import com.jetbrains.rider.model.RunnableProjectKind

data class CppPlatformInfo(val platform: String?, val isLocal: Boolean)

private val localPlatforms = setOf("win32", "x86", "x64", "amd64", "arm64", "anycpu")

fun getCppPlatformInfo(platform: String?, projectKind: RunnableProjectKind): CppPlatformInfo =
    CppPlatformInfo(platform, platform == null || platform.lowercase() in localPlatforms)
