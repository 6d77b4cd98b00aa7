/*
 * Mutable holder for five unsigned heap sizes, one per generation or large-object area.
 */
package com.jetbrains.dpa.monitoring.sessions

data class HeapChartData(var loh:ULong, var poh:ULong, var gen2: ULong, var gen1: ULong, var gen0: ULong)
