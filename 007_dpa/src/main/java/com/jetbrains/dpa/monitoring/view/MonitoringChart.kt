/*
 * Base for charts with one named Long-to-Double line per series. applyDatasetGenerator must run
 * first: it builds the datasets and their overlays, and stores each series' value getter. Every
 * sample then goes through applyEventHandlers, which appends each getter's value or rewrites a
 * point.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.ui.charts.ChartComponent
import com.intellij.ui.charts.Coordinates
import com.intellij.ui.charts.XYLineChart
import com.intellij.ui.charts.XYLineDataset
import com.intellij.ui.charts.dataset
import com.intellij.ui.charts.datasets
import com.intellij.ui.charts.to
import com.jetbrains.dpa.monitoring.sessions.ChartData

abstract class MonitoringChart : XYLineChart<Long, Double>() {
    companion object {
        const val TIME_RANGE = 60
    }

    /**
     * Keyed by dataset name; while empty, applyEventHandlers adds nothing.
     */
    protected var dataHandlers: Map<String, (ChartData) -> Double?> = emptyMap()

    abstract fun update(aggregatedChartValue: ChartData, isUpdate: Boolean)

    open fun reset() {
        clear()
    }

    fun applyDatasetGenerator(datasetGenerator: Map<String, MonitoringChartDatasetParams>) {
        datasets {
            datasetGenerator.forEach { (datasetName, datasetParams) ->
                dataset {
                    label = datasetName
                    datasetParams.datasetInitializer(this)
                }
            }
        }

        (overlays as MutableList<ChartComponent>).clear()
        // Overlays are built on the datasets just created, looked up by the same names.
        overlays = datasetGenerator.flatMap { (datasetName, datasetParams) ->
            datasetParams.overlaysInitializer(getDataset(datasetName) as XYLineDataset<Long, Double>)
        }
        dataHandlers = datasetGenerator.mapValues { (_, datasetParams) -> datasetParams.dataGetter }
    }

    fun applyEventHandlers(timestamp: Long, event: ChartData, isUpdate: Boolean) {
        dataHandlers.forEach { (datasetName, handler) ->
            if (isUpdate) {
                val dataset = getDataset(datasetName)
                val coordinates = dataset.data as MutableList<Coordinates<Long, Double>>
                val pos = coordinates.indexOfLast { it.x == timestamp }
                if (pos != -1) {
                    val y = handler(event)
                    if (y != null) {
                        coordinates[pos] = timestamp to y
                    }
                }
            } else {
                // A null from the getter adds no point for that series.
                val y = handler(event)
                if (y != null) {
                    val dataset = getDataset(datasetName)
                    dataset.add(timestamp to y)
                }
            }
        }
    }
}
