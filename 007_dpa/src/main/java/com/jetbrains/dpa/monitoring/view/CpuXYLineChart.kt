/*
 * Configures a line chart fixed to a 0–100 vertical range that shows a sliding 60-unit time
 * window. It draws a gridline for every time unit, but paints a line and a time label only on
 * multiples of 60.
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

class CpuXYLineChart : MonitoringChart() {

    override fun findGridLabelOffset(line: GridLine<*, *, *>, g: Graphics2D): Coordinates<Double, Double> {
        val base = super.findGridLabelOffset(line, g)
        // Moves every grid label 10 units further down than the base chart would place it.
        return Coordinates(base.x, base.y + 10)
    }

    init {
        ranges {
            yMin = 0.0
            yMax = 100.0
        }
        grid {
            yLines = generator(25.0)
            xLines = generator(1L)
            xPainter {
                // Example: at 120 and 180 the line and label are painted, while 121 through 179
                // get neither.
                paintLine = value.toLong() % 60 == 0L
                if (paintLine) {
                    label = value.createTimeLabel()
                }
            }
        }
        isBorderPainted = true
        margins = JBUI.insets(28, 10, 35, 10)
    }

    override fun update(aggregatedChartValue: ChartData, isUpdate: Boolean) {
        val tikTime = aggregatedChartValue.timeStamp
        // A fresh (non-update) call resets the window to end at the sample's timestamp, so
        // timestamp 500 gives 440..500. Update calls leave the range as it is.
        if (!isUpdate) {
            ranges.xMin = tikTime - 60
            ranges.xMax = tikTime
        }

        with(aggregatedChartValue) {
            applyEventHandlers(tikTime, this, isUpdate)
        }
    }
}
