/*
 * Paints a chart header: the title at the left margin, and right-aligned on the same baseline,
 * text built by createValueLabel from the dataset's last y value and the label.
 */
package com.jetbrains.dpa.monitoring.view.overlays

import com.intellij.ui.charts.LineChart
import com.intellij.ui.charts.Overlay
import com.intellij.ui.charts.XYLineDataset
import java.awt.Graphics2D

class TitleOverlay(private val title: String, private val label: String, private val xyLineDataset: XYLineDataset<Long, Double>) : Overlay<LineChart<*,*,*>>() {
  
  override fun paintComponent(g: Graphics2D) {
    g.color = labelColor
    g.drawString(title, chart.margins.left, 20)
    val maxXy = xyLineDataset.data.lastOrNull()
    // The last point stands for the current value, so an empty dataset shows 0.0.
    val maxValue = maxXy?.y?.toDouble() ?: 0.0
    val labelText = createValueLabel(maxValue, label)
    val labelTextWidth = g.fontMetrics.stringWidth(labelText)
    // The right edge mirrors the left margin, so the text ends margins.left pixels before the
    // chart width.
    g.drawString(labelText, chart.width - chart.margins.left - labelTextWidth, 20)
  }
}
