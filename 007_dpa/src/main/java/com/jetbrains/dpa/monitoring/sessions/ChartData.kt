/*
 * Holds the same sample fields as BaseChartData, plus heap chart data that may be null for a given
 * sample.
 */
package com.jetbrains.dpa.monitoring.sessions

data class ChartData (val timeStamp: Long,
                      val qpcTimeStamp: ULong,
                      val cpuUsage: Double,
                      val totalMemory: ULong,
                      val heapChartData: HeapChartData?,
                      var exceptionCount: ULong
) {
}
