/*
 * Draws a red strip just below the chart's plot area, with one bar for each cached sample that has
 * exceptions. The session's cached timestamps are mapped linearly onto the chart's horizontal
 * drawing span. Each bar's width grows with the logarithm of its sample's exception count.
 */
package com.jetbrains.dpa.monitoring.view.overlays

import com.intellij.ui.charts.Coordinates
import com.intellij.ui.charts.LineChart
import com.intellij.ui.charts.Overlay
import com.jetbrains.dpa.monitoring.sessions.ChartSession
import java.awt.Graphics2D
import kotlin.math.log
import kotlin.math.max
import kotlin.math.min

class ExceptionsOverlay(
  private val sessionGetter: () -> ChartSession?
) : Overlay<LineChart<Long, Double, *>>() {

  override fun paintComponent(g: Graphics2D) {
    val session = sessionGetter()
    if (session == null || session.cachedData.isEmpty()  ) {
      return
    }

    val totalDuration = session.cachedData.last().timeStamp - session.cachedData.first().timeStamp
    // A single sample or equal timestamps give zero duration and would divide by zero below.
    if (totalDuration <= 0) return

    val firstTimestamp = session.cachedData.first().timeStamp
    val minMax = chart.findMinMax()
    if (!minMax.isInitialized) return

    val startX = chart.findLocation(minMax, Coordinates(session.cachedData.first().timeStamp, 0.0)).x.toInt()
    // The span runs from the first sample's x position to the right margin.
    val drawDuration = chart.width - startX - chart.margins.right
    // For example, 500 pixels over a 1000-unit duration gives 0.5 pixels per unit.
    val pixelsPerTimestamp = drawDuration.toDouble() / totalDuration

    g.paint = getExceptionsColor()
    for (item in session.cachedData) {
      if (item.exceptionCount != 0UL) {
        val x1 = timestampToX(firstTimestamp, pixelsPerTimestamp, item.timeStamp)

        // Counts are scaled by log2(count + 1) / log2(1024). A count of 3 gives 2/10 = 0.2 of one
        // timestamp unit's width, and counts of 1023 or more cap at 1.0.
        val maxcount = 1 shl 10
        val relative = min(
          log(
            (item.exceptionCount + 1UL).toDouble(), 2.0
          ) / log(maxcount.toDouble(), 2.0), 1.0
        )
        val width = relative * pixelsPerTimestamp
        // Bars are at least one pixel wide, so small counts stay visible.
        val x2 = x1 + max(width, 1.0).toInt()

        drawBar(g, startX, x1, x2)
      }
    }
  }

  private fun timestampToX(firstTimestamp: Long,
                           pixelsPerTimestamp: Double,
                           timestamp: Long): Int {
    // Returns an offset relative to startX; drawBar adds startX back.
    return ((timestamp - firstTimestamp) * pixelsPerTimestamp).toInt()
  }

  private fun drawBar(g: Graphics2D,
                      startX: Int,
                      x1: Int,
                      x2: Int) {
    // Starts one pixel below the bottom margin line and is 10 pixels tall.
    val startY = chart.height - chart.margins.bottom + 1
    val height = 10
    g.fillRect(startX + x1, startY, x2 - x1, height)
  }
}
