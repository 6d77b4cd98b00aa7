/*
 * Two extension functions set up a CPU chart with a single "CPU" dataset that plots
 * ChartData.cpuUsage, with line and fill drawn in cpuColor. They differ only in their overlays.
 * The .NET variant adds an exceptions overlay and an exception-count row in the CPU side panel,
 * while the native variant shows usage alone. Both return the receiver for chaining and pass
 * sessionGetter to the overlays, which call it to read the current session, possibly null.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.ui.JBColor
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.dpa.monitoring.sessions.ChartData
import com.jetbrains.dpa.monitoring.sessions.ChartSession
import com.jetbrains.dpa.monitoring.view.overlays.CpuPanelOverlay
import com.jetbrains.dpa.monitoring.view.overlays.ExceptionsOverlay
import com.jetbrains.dpa.monitoring.view.overlays.PanelValueData
import com.jetbrains.dpa.monitoring.view.overlays.TitleOverlay
import com.jetbrains.dpa.monitoring.view.overlays.ValueOverlay
import com.jetbrains.dpa.monitoring.view.overlays.getExceptionsColor
import java.awt.Color

fun CpuXYLineChart.applyDotNetDatasetsAndOverlays(sessionGetter: () -> ChartSession?): CpuXYLineChart {
    applyDatasetGenerator(
        mapOf(
            "CPU" to MonitoringChartDatasetParams(
                datasetInitializer = { it.apply { lineColor = cpuColor; fillColor = cpuColor } },
                overlaysInitializer = {
                    listOf(
                        TitleOverlay(MonitoringToolBundle.message("chart.cpu.title.overlay"), "%", it),
                        ValueOverlay(it),
                        ExceptionsOverlay(sessionGetter),
                        CpuPanelOverlay(sessionGetter) { g, d ->
                            buildList {
                                // Usage is shown with one decimal and a percent sign, so 12.345
                                // becomes "12.3 %". String.format uses the default locale, so the
                                // decimal separator can be a comma.
                                add(PanelValueData(g, cpuColor, MonitoringToolBundle.message("chart.cpu.panel.usage"), "%.1f".format(d.cpuUsage) + " %"))
                                // The exceptions row is added only for a nonzero count, so the
                                // panel shows one row or two.
                                if (d.exceptionCount != 0.toULong())
                                    add(
                                        PanelValueData(
                                            g, getExceptionsColor(),
                                            MonitoringToolBundle.message("chart.cpu.panel.exceptions"), "${d.exceptionCount}"
                                        )
                                    )
                            }.toTypedArray()
                        }
                    )
                },
                dataGetter = ChartData::cpuUsage
            )
        )
    )
    return this
}

/**
 * Same dataset and data source as the .NET variant, but with no exceptions overlay, and the side
 * panel always holds only the usage row.
 */
fun CpuXYLineChart.applyNativeDatasetsAndOverlays(sessionGetter: () -> ChartSession?): CpuXYLineChart {
    applyDatasetGenerator(
        mapOf(
            "CPU" to MonitoringChartDatasetParams(
                datasetInitializer = { it.apply { lineColor = cpuColor; fillColor = cpuColor } },
                overlaysInitializer = {
                    listOf(
                        TitleOverlay(MonitoringToolBundle.message("chart.cpu.title.overlay"), "%", it),
                        ValueOverlay(it),
                        CpuPanelOverlay(sessionGetter) { g, d ->
                            arrayOf(PanelValueData(g, cpuColor, MonitoringToolBundle.message("chart.cpu.panel.usage"), "%.1f".format(d.cpuUsage) + " %"))
                        }
                    )
                },
                dataGetter = ChartData::cpuUsage
            )
        )
    )
    return this
}

/**
 * Read through a getter on each access, so every dataset and panel row shares the same theme-aware
 * blue.
 */
val cpuColor: Color
    get() = JBColor.BLUE
