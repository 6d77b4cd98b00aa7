/*
 * Provides the patterns for parsing target framework monikers and an Android check on parsed
 * results.
 */
@file:JvmName("NetTfmInfoKt")

package com.jetbrains.rider.run.configurations

/**
 * E.g. "net8.0-android34.0" captures "8.0" and "android".
 */
val NET_TFM_REGEX = Regex("net(?:coreapp)?([\\d.]+)(?:-([a-zA-Z]+)(?:[\\d.]+)?)?")

val XAMARIN_TFM_REGEX = Regex("Xamarin.(\\w+),Version=v([\\d.]+)")

val NetTfmInfo.isAndroid: Boolean
    get() = !isNetFramework && this.platform.equals("android", ignoreCase = true)
