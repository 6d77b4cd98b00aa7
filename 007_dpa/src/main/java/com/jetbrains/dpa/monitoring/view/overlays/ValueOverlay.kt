/*
 * Marks the dataset point at the mouse's x position with a small circle, filled in the line color
 * and outlined in the chart background. When no point has exactly that x, the first data point is
 * marked instead. Nothing is drawn without a mouse location, a resolvable x and initialized
 * bounds.
 */
package com.jetbrains.dpa.monitoring.view.overlays

import com.intellij.ui.charts.LineChart
import com.intellij.ui.charts.Overlay
import com.intellij.ui.charts.XYLineDataset
import java.awt.Graphics2D
import java.awt.Paint
import java.awt.geom.Point2D

class ValueOverlay(private val xyLineDataset: XYLineDataset<Long, Double>) : Overlay<LineChart<Long, Double, *>>() {
  
  private fun drawOvalPoint(point: Point2D.Double, g: Graphics2D, fillColor: Paint, drawColor: Paint) {
    val radius = 4
    // Shifting by the radius centers the 8-pixel circle on the point.
    val x = point.x.toInt() - radius
    val y = point.y.toInt() - radius
    val width = radius * 2
    val height = radius * 2

    g.paint = fillColor
    g.fillOval(x, y, width, height)
    g.paint = drawColor
    g.drawOval(x, y, width, height)
  }
  
  override fun paintComponent(g: Graphics2D) {
    val mouseLocation = mouseLocation ?: return
    val x = getXByLocation(mouseLocation, chart) ?: return
    
    val minMax = chart.findMinMax()
    if (!minMax.isInitialized)
      return
    
    val dataPair = xyLineDataset.data.firstOrNull { it.x == x } ?: (xyLineDataset.data.firstOrNull() ?: return)
    val point = chart.findLocation(minMax, dataPair)
    drawOvalPoint(point, g, xyLineDataset.lineColor, chart.background)
  }
}
