package com.jetbrains.dpa.monitoring.view

fun ULong.toMb(): Double = toDouble() / (1024 * 1024)
