package com.jetbrains.rider.cpp.run.configurations

import com.jetbrains.rider.model.RunnableProjectKind

/**
 * A C++ project platform, e.g. "x64" or "Win32", and whether its programs run on this machine.
 */
data class CppPlatformInfo(val platform: String?, val isLocal: Boolean)

private val localPlatforms = setOf("win32", "x86", "x64", "amd64", "arm64", "anycpu")

/**
 * Desktop platforms, and a project with no platform, run here; any other platform (a device or
 * console target) needs its own launch profile.
 */
fun getCppPlatformInfo(platform: String?, projectKind: RunnableProjectKind): CppPlatformInfo =
  CppPlatformInfo(platform, platform == null || platform.lowercase() in localPlatforms)
