/*
 * Memory chart over a sliding time window, with y starting at 0–100. Each sample may move the x
 * range, only ever raises yMax, and is then handed to the inherited dataset handlers.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.ui.charts.Coordinates
import com.intellij.ui.charts.GridLine
import com.intellij.ui.charts.generator
import com.intellij.ui.charts.grid
import com.intellij.ui.charts.ranges
import com.intellij.ui.charts.xPainter
import com.intellij.util.ui.JBUI
import com.jetbrains.dpa.monitoring.sessions.ChartData
import com.jetbrains.dpa.monitoring.view.overlays.createTimeLabel
import java.awt.Graphics2D

class MemoryXYLineChart : MonitoringChart() {

    init {
        ranges {
            yMin = 0.0
            yMax = 100.0
        }
        grid {
            yLines = generator(200.0)
            xLines = generator(1L)
            xPainter {
                // Grid lines exist at every x step, but only multiples of 60 are drawn and
                // labeled, e.g. 120 but not 121.
                paintLine = value % 60 == 0L
                if (paintLine) {
                    label = createTimeLabel(value)
                }
            }
        }
        isBorderPainted = true
        margins = JBUI.insets(28, 10, 40, 10)
    }

    override fun findGridLabelOffset(line: GridLine<*, *, *>, g: Graphics2D): Coordinates<Double, Double> {
        // Moves each grid label 15 further down than the base position, keeping x.
        return super.findGridLabelOffset(line, g).let { (x, y) -> Coordinates(x, y + 15) }
    }

    override fun update(aggregatedChartValue: ChartData, isUpdate: Boolean) {
        val timeStamp = aggregatedChartValue.timeStamp
        // A new sample shifts the window to end at its timestamp: 1000 gives x from 940 to 1000; a
        // revision keeps the range.
        if (!isUpdate) {
            ranges.xMin = timeStamp - TIME_RANGE
            ranges.xMax = timeStamp
        }
        // If toMb gives 250, yMax grows from 100 to 250, and a later 80 leaves it at 250 until
        // reset.
        ranges.yMax = ranges.yMax.toDouble().coerceAtLeast(aggregatedChartValue.totalMemory.toMb())
        applyEventHandlers(timeStamp, aggregatedChartValue, isUpdate)
    }

    override fun reset() {
        super.reset()
        ranges.yMax = 100.0
    }
}
