/*
 * Sets up a memory chart's datasets and overlays through applyDatasetGenerator, in two variants:
 * one with a single total-memory series and one that adds per-generation heap series. Each dataset
 * is keyed by name and built from three lambdas: one styles the dataset, one produces its
 * overlays, and one maps a ChartData sample to a value in MiB. The heap series are cumulative sums
 * (Gen 0 holds all four heap parts, Loh only itself), so the gap between neighbouring lines equals
 * one part's size. The overlays receive the session getter rather than a session, and both
 * functions return the chart for chaining.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.ui.JBColor
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.dpa.monitoring.sessions.ChartData
import com.jetbrains.dpa.monitoring.sessions.ChartSession
import com.jetbrains.dpa.monitoring.sessions.HeapChartData
import com.jetbrains.dpa.monitoring.view.overlays.GcOverlay
import com.jetbrains.dpa.monitoring.view.overlays.MemoryPanelOverlay
import com.jetbrains.dpa.monitoring.view.overlays.PanelValueData
import com.jetbrains.dpa.monitoring.view.overlays.TitleOverlay
import com.jetbrains.dpa.monitoring.view.overlays.ValueOverlay

/**
 * Theme colors are looked up by key, falling back to a JBColor whose two RGB ints are the light
 * and dark values. These are evaluated once, when the file's properties initialize.
 */
private val unmanagedMemoryColor = JBColor.namedColor("Monitoring.Chart.Unmanged", JBColor(14935528, 6316652))
private val gen0Color = JBColor.namedColor("Monitoring.Chart.Gen0", JBColor(7976414, 7976414))
private val gen1Color = JBColor.namedColor("Monitoring.Chart.Gen1", JBColor(14519966, 14519966))
private val gen2Color = JBColor.namedColor("Monitoring.Chart.Gen2", JBColor(11391879, 11391879))
private val lohColor = JBColor.namedColor("Monitoring.Chart.Loh", JBColor(11705845, 11705845))
/**
 * Unlike the colors above, these two are getters, so each read looks the color up again.
 */
private val totalMemoryColor get() = JBColor.namedColor("Monitoring.Chart.TotalMemory", JBColor(6184029, 10463152))
private val gcColor get() = GcOverlay.gcColor

/**
 * Converts bytes to MiB as a Double, e.g. 3,145,728 bytes give 3.0. The panels then truncate with
 * toInt, so 1.9 shows as 1 MB.
 */
private val ULong.mb: Double get() = toDouble() / (1024 * 1024)
/**
 * Managed size is the sum of the four heap parts, in bytes, and is used for the unmanaged panel
 * row.
 */
private val HeapChartData.managed get() = gen0 + gen1 + gen2 + loh

/**
 * Registers only a Total dataset whose value is total memory in MiB. It has a title overlay, a
 * value overlay and a memory panel that lists that single total row.
 */
fun MemoryXYLineChart.applyNativeDatasetsAndOverlays(sessionGetter: () -> ChartSession?): MemoryXYLineChart {
    applyDatasetGenerator(
        mapOf(
            "Total" to MonitoringChartDatasetParams(
                { dataset ->
                    dataset.lineColor = totalMemoryColor
                    // The area under the total line takes the unmanaged color, which is the same
                    // color the .NET panel uses for its unmanaged row.
                    dataset.fillColor = unmanagedMemoryColor
                    dataset.isModificationFirst = true
                },
                {
                    // The lambda's argument is handed to both the title and the value overlay,
                    // while the panel builds its rows from the sample it is given.
                    listOf(
                        TitleOverlay(
                            MonitoringToolBundle.message("chart.memory.title.overlay"),
                            "MB",
                            it
                        ),
                        ValueOverlay(it),
                        MemoryPanelOverlay(sessionGetter) { g, value ->
                            arrayOf(
                                PanelValueData(
                                    g,
                                    totalMemoryColor,
                                    MonitoringToolBundle.message("chart.memory.panel.totalMemory"),
                                    "${value.totalMemory.mb.toInt()} MB"
                                )
                            )
                        }
                    )
                },
                { it.totalMemory.mb })))
    return this
}

/**
 * Registers Total plus four stacked heap datasets (Gen 0, Gen 1, Gen 2, Loh), and adds a GC
 * overlay to the Total dataset's overlays.
 */
fun MemoryXYLineChart.applyDotNetDatasetsAndOverlays(sessionGetter: () -> ChartSession?): MemoryXYLineChart {
    applyDatasetGenerator(
        mapOf(
            "Total" to MonitoringChartDatasetParams(
                {
                    it.lineColor = totalMemoryColor
                    it.fillColor = unmanagedMemoryColor
                    it.isModificationFirst = true
                },
                {
                    // When the sample carries heap data, the panel lists seven rows: total,
                    // unmanaged, each generation, loh, and a GC entry. Unmanaged is total minus
                    // the managed sum, e.g. 512 MiB total and 300 MiB managed give 212 MB. The GC
                    // entry has an empty value and only shows its color. Without heap data the
                    // panel falls back to the single total row.
                    listOf(
                        TitleOverlay(
                            MonitoringToolBundle.message("chart.memory.title.overlay"),
                            "MB",
                            it
                        ),
                        ValueOverlay(it),
                        GcOverlay(sessionGetter),
                        MemoryPanelOverlay(sessionGetter) { g, value ->
                            value.heapChartData?.let {heap->
                                arrayOf(
                                    PanelValueData(
                                        g,
                                        totalMemoryColor,
                                        MonitoringToolBundle.message("chart.memory.panel.totalMemory"),
                                        "${value.totalMemory.mb.toInt()} MB"
                                    ),
                                    PanelValueData(
                                        g,
                                        unmanagedMemoryColor,
                                        MonitoringToolBundle.message("chart.memory.panel.unmanaged"),
                                        "${(value.totalMemory - heap.managed).mb.toInt()} MB"
                                    ),
                                    PanelValueData(
                                        g,
                                        gen0Color,
                                        MonitoringToolBundle.message("chart.memory.panel.gen0"),
                                        "${heap.gen0.mb.toInt()} MB"
                                    ),
                                    PanelValueData(
                                        g,
                                        gen1Color,
                                        MonitoringToolBundle.message("chart.memory.panel.gen1"),
                                        "${heap.gen1.mb.toInt()} MB"
                                    ),
                                    PanelValueData(
                                        g,
                                        gen2Color,
                                        MonitoringToolBundle.message("chart.memory.panel.gen2"),
                                        "${heap.gen2.mb.toInt()} MB"
                                    ),
                                    PanelValueData(
                                        g,
                                        lohColor,
                                        MonitoringToolBundle.message("chart.memory.panel.loh"),
                                        "${heap.loh.mb.toInt()} MB"
                                    ),
                                    PanelValueData(
                                        g,
                                        gcColor,
                                        MonitoringToolBundle.message("chart.memory.panel.gc"),
                                        ""
                                    )
                                )
                            } ?: arrayOf(
                                        PanelValueData(
                                            g,
                                            totalMemoryColor,
                                            MonitoringToolBundle.message("chart.memory.panel.totalMemory"),
                                            "${value.totalMemory.mb.toInt()} MB"
                                        )
                                    )
                        }
                    )
                },
                { it.totalMemory.mb }),
            "Gen 0" to MonitoringChartDatasetParams(
                {
                    it.lineColor = gen0Color
                    it.fillColor = gen0Color
                    it.isModificationFirst = true
                },
                {
                    listOf(
                        ValueOverlay(it)
                    )
                },
                {
                    // This is the cumulative top of the stack: gen0 10, gen1 20, gen2 30 and loh
                    // 40 MiB give 100 here, then 90, 70 and 40 for the next three series. A sample
                    // without heap data yields null for this series.
                    it.heapChartData?.let { heap ->
                        (heap.gen0 + heap.gen1 + heap.gen2 + heap.loh).mb
                    }
                }
            ),
            "Gen 1" to MonitoringChartDatasetParams(
                { dataset ->
                    dataset.lineColor = gen1Color
                    dataset.fillColor = gen1Color
                    dataset.isModificationFirst = true
                },
                {
                    listOf(
                        ValueOverlay(it)
                    )
                },
                {
                    // Drops gen0 from the sum, so this line sits exactly gen0 below the Gen 0
                    // line.
                    it.heapChartData?.let { heap ->
                        (heap.gen1 + heap.gen2 + heap.loh).mb
                    }
                }
            ),
            "Gen 2" to MonitoringChartDatasetParams(
                { dataset ->
                    dataset.lineColor = gen2Color
                    dataset.fillColor = gen2Color
                    dataset.isModificationFirst = true
                },
                {
                    listOf(
                        ValueOverlay(it)
                    )
                },
                {
                    // Only gen2 and loh remain, so the band between this line and Gen 1 is gen1's
                    // size.
                    it.heapChartData?.let { heap ->
                        (heap.gen2 + heap.loh).mb
                    }
                }
            ),
            "Loh" to MonitoringChartDatasetParams(
                {
                    it.lineColor = lohColor
                    it.fillColor = lohColor
                    it.isModificationFirst = true
                },
                {
                    listOf(
                        ValueOverlay(it)
                    )
                },
                {
                    // The bottom layer is loh alone, so its filled area measures loh directly from
                    // zero.
                    it.heapChartData?.let { heap ->
                        heap.loh.mb
                    }
                }
            )
        )
    )
    // Returns the receiver so the call can be chained, like the native variant.
    return this
}
