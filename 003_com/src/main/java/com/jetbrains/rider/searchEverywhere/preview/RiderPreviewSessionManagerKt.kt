/*
 * Holds a shared integer constant, set to 3, for the preview package.
 */
@file:JvmName("RiderPreviewSessionManagerKt")

package com.jetbrains.rider.searchEverywhere.preview

const val RIDER_COUNT_REQUESTS_BEFORE_LOAD_ALL_DISPATCHED = 3
