/*
 * Paints garbage-collection activity as a 15-pixel strip just below the chart's plot area. Each
 * paint maps the session's GcStart/GcStop events from QPC timestamps to pixel columns, spreading
 * the time span of cachedData across the plot width. The event loop walks the columns left to
 * right. Columns wholly inside a GC become one filled bar. A partly covered column gets a vertical
 * line whose height is its share of GC time.
 */
package com.jetbrains.dpa.monitoring.view.overlays

import com.intellij.ui.JBColor
import com.intellij.ui.charts.Coordinates
import com.intellij.ui.charts.LineChart
import com.intellij.ui.charts.Overlay
import com.jetbrains.dpa.monitoring.sessions.ChartSession
import com.jetbrains.rider.model.GcEventType
import java.awt.Color
import java.awt.Graphics2D

class GcOverlay(private val sessionGetter: () -> ChartSession?) : Overlay<LineChart<Long, Double, *>>() {
  companion object {
    /**
     * Themeable named color, with the same fallback for light and dark themes.
     */
    val gcColor: Color
      get() =
        JBColor.namedColor("Monitoring.Chart.Gc", JBColor(0xC9A34C, 0xC9A34C))
  }

  override fun paintComponent(g: Graphics2D) {
    val session = sessionGetter() ?: return
    if (session.cachedData.isEmpty())
      return
    if (session.gcData.isEmpty())
      return

    val totalTime = session.cachedData.last().qpcTimeStamp_s - session.cachedData.first().qpcTimeStamp_s
    // The span is the divisor of multiplier, so zero must stop here.
    if (totalTime == 0UL)
      return

    val startQpcTimestamp = session.cachedData.first().qpcTimeStamp_s
    val minMax = chart.findMinMax()
    if (!minMax.isInitialized)
      return

    // The strip starts at the pixel of the first cached sample and runs to the right margin.
    val offsetX = chart.findLocation(minMax, Coordinates(session.cachedData.first().timeStamp, 0.0)).x.toInt()
    val width = chart.width - offsetX - chart.margins.right
    // Pixels per QPC unit; for example, 500 px over 1_000_000 units gives 0.0005.
    val multiplier = width / totalTime.toDouble()

    g.paint = gcColor

    fun qpcTimestampToX(qpcTimestamp: ULong) = ((qpcTimestamp - startQpcTimestamp).toDouble() * multiplier).toInt()
    // This truncates, so it yields the QPC time at the left edge of column x.
    fun xToQpcTimestamp(x: Int) = startQpcTimestamp + (x / multiplier).toULong()

    // Columns fully covered by a GC are filled as a bar
    fun drawBar(g: Graphics2D, x1: Int, x2: Int)
    {
      g.fillRect(offsetX + x1, 1 + chart.height - chart.margins.bottom, x2 - x1, 15)
    }

    // Partially covered column: line height is proportional to the GC time within that pixel
    fun drawLine(g: Graphics2D, x: Int, qpcTimeInGc: ULong)
    {
      // Height is the covered fraction of one pixel times 15: with 1000 units per pixel, 500 units
      // in GC draws 7 px.
      g.drawLine(
        offsetX + x, 1 + chart.height - chart.margins.bottom + 15 - (qpcTimeInGc.toDouble() * multiplier * 15).toInt(),
        offsetX + x, 1 + chart.height - chart.margins.bottom + 15)
    }

    val gcIterator = session.gcData.iterator()
    // gcData was checked non-empty, so this first next() cannot fail.
    val current = gcIterator.next()
    var fillingX = qpcTimestampToX(current.qpcTimeStamp_s);

    var qpcFillingTimeInGc: ULong = 0UL
    var startGcQpcTimestamp: ULong? = null

    if(current.type == GcEventType.GcStop) {
      // A leading stop means a GC was already running, so the time from the column's left edge to
      // the stop counts.
      qpcFillingTimeInGc = current.qpcTimeStamp_s - xToQpcTimestamp(fillingX)
    }
    else {
      startGcQpcTimestamp = current.qpcTimeStamp_s
    }

    while (gcIterator.hasNext()) {
      val next = gcIterator.next()
      val currentX = qpcTimestampToX(next.qpcTimeStamp_s)

      if (next.type == GcEventType.GcStop) {
        // A stop with no open start is ignored.
        if (startGcQpcTimestamp != null) {
          if (currentX == fillingX) {
            qpcFillingTimeInGc += next.qpcTimeStamp_s - startGcQpcTimestamp
          }
          else {
            // The GC crosses a column boundary: close fillingX up to its right edge, bar the
            // columns in between, then count from the stop's column's left edge.
            qpcFillingTimeInGc += xToQpcTimestamp(fillingX + 1) - startGcQpcTimestamp
            drawLine(g, fillingX, qpcFillingTimeInGc)

            fillingX++
            if (currentX > fillingX)
              drawBar(g, fillingX, currentX)

            fillingX = currentX
            qpcFillingTimeInGc = next.qpcTimeStamp_s - xToQpcTimestamp(fillingX)
          }

          startGcQpcTimestamp = null
        }
      }
      else if (next.type == GcEventType.GcStart) {
        startGcQpcTimestamp = next.qpcTimeStamp_s

        // A start in a later column flushes the pending partial line and begins a fresh column at
        // zero.
        if (currentX > fillingX) {
          drawLine(g, fillingX, qpcFillingTimeInGc)

          fillingX = currentX
          qpcFillingTimeInGc = 0UL
        }
      }
    }

    // Flush whatever partial time the last column accumulated; an open GC adds nothing beyond
    // that.
    if(startGcQpcTimestamp == null && qpcFillingTimeInGc > 0UL)
      drawLine(g, fillingX, qpcFillingTimeInGc)
    else if(qpcFillingTimeInGc > 0UL)
      drawLine(g, fillingX, qpcFillingTimeInGc)
  }
}
