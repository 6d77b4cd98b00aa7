/*
 * For one series: dataset setup, overlays built on that dataset, and the getter reading its y from
 * a sample, where null means no point.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.ui.charts.ChartComponent
import com.intellij.ui.charts.XYLineDataset
import com.jetbrains.dpa.monitoring.sessions.ChartData

data class MonitoringChartDatasetParams(
    val datasetInitializer: (XYLineDataset<Long, Double>) -> Unit,
    val overlaysInitializer: (XYLineDataset<Long, Double>) -> List<ChartComponent>,
    val dataGetter: (ChartData) -> Double?,
)
