/*
 * Holds the bundle path shared by the bundle object and its key annotations.
 */
@file:JvmName("RiderCustomizationBackendBundleKt")

package com.jetbrains.rider.customization.backend

internal const val BUNDLE = "messages.RiderCustomizationBackendBundle"
