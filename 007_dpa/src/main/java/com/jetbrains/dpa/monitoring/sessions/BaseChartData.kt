/*
 * Holds one chart sample: timestamps, CPU usage, total memory and a mutable exception count.
 */
package com.jetbrains.dpa.monitoring.sessions

data class BaseChartData(
    val timeStamp: Long,
    val qpcTimeStamp: ULong,
    val cpuUsage: Double,
    val totalMemory: ULong,
    var exceptionCount: ULong
)
