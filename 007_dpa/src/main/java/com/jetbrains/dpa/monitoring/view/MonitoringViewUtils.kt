package com.jetbrains.dpa.monitoring.view

/**
 * Bytes to megabytes, e.g. 3145728 gives 3.0.
 */
fun ULong.toMb(): Double = toDouble() / (1024 * 1024)
