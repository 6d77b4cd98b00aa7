/*
 * Draws a hover readout over the chart: a gray vertical line at the x value getXByLocation returns
 * for the mouse, then a half-transparent panel listing the rows a subclass supplies through
 * getValues. Nothing is drawn without a session, cached data, a mouse location and an initialized
 * chart range. The panel is skipped when no cached sample has exactly that timestamp.
 */
package com.jetbrains.dpa.monitoring.view.overlays

import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor
import com.intellij.ui.charts.Coordinates
import com.intellij.ui.charts.LineChart
import com.intellij.ui.charts.Overlay
import com.jetbrains.dpa.monitoring.sessions.ChartData
import com.jetbrains.dpa.monitoring.sessions.ChartSession
import java.awt.Graphics2D

abstract class PanelOverlay(private val sessionGetter: () -> ChartSession?) : Overlay<LineChart<Long, Double, *>>() {
  /**
   * Rows are drawn top to bottom; at least one must be returned, since the width scans start from
   * values.first().
   */
  abstract fun getValues(g: Graphics2D, value: ChartData): Array<PanelValueData>

  override fun paintComponent(g: Graphics2D) {
    val session = sessionGetter() ?: return
    if (session.cachedData.isEmpty())
      return

    val location = mouseLocation ?: return

    val minMax = chart.findMinMax()
    if (!minMax.isInitialized)
      return

    val timestamp = getXByLocation(location, chart) ?: return
    val timestampX = chart.findLocation(minMax, Coordinates(timestamp, 0.0)).x.toInt()
    g.apply {
      color = JBColor.GRAY
      drawLine(timestampX, chart.margins.top, timestampX, chart.height - chart.margins.bottom)
    }

    // The panel is first placed 20 px right of the cursor.
    var panelX = location.x + 20

    val valueIndex = session.cachedData.indexOfFirst { it.timeStamp == timestamp }
    if (valueIndex == -1)
      return

    val values = getValues(g, session.getChartData(valueIndex))

    val textHeight = g.fontMetrics.height
    val textAscent = g.fontMetrics.ascent
    // 4 px top padding plus textHeight + 4 per row; 3 rows at height 16 gives 64.
    val panelHeight = 4 + values.size * (textHeight + 4)

    var labelWidth = values.first().labelTextWidth
    for (i in 1 until values.size) {
      if (labelWidth < values[i].labelTextWidth)
        labelWidth = values[i].labelTextWidth
    }
    // 20 px holds the color dot, plus a 4 px gap after the widest label.
    val labelsWidth = 20 + labelWidth + 4

    var valueWidth = values.first().valueTextWidth
    for (i in 1 until values.size) {
      if (valueWidth < values[i].valueTextWidth)
        valueWidth = values[i].valueTextWidth
    }
    val panelWidth = labelsWidth + valueWidth + 10

    var panelY = location.y

    // If the panel overflows on the right, flip it to the left of the hover line, then clamp it
    // inside the chart.
    if (panelX + panelWidth > chart.width)
      panelX = timestampX - panelWidth - 4
    if (panelX < 0)
      panelX = 0
    if (panelY + panelHeight > chart.height)
      panelY = chart.height - panelHeight
    if (panelY < 0)
      panelY = 0

    // Baseline of the first row.
    var offsetY = panelY + 4 + textAscent
    g.color = ColorUtil.withAlpha(JBColor.PanelBackground, 0.5)
    g.fillRect(panelX, panelY, panelWidth, panelHeight)

    fun drawValue(data: PanelValueData) {
      g.color = data.color
      // 10 px dot, vertically centered on the row's text.
      g.fillOval(panelX + 5, offsetY - 5 - textAscent + textHeight / 2, 10, 10)
      g.color = labelColor
      g.drawString(data.labelText, panelX + 10 + 8, offsetY)
      // Values are right-aligned 10 px from the panel's right edge.
      g.drawString(data.valueText, panelX + panelWidth - data.valueTextWidth - 10, offsetY)
      offsetY += textHeight + 4
    }

    for (v in values) {
      drawValue(v)
    }
  }
}
