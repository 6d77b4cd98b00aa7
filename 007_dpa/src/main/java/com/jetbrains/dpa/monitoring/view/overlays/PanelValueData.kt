/*
 * Pairs a label and value text with a color, measuring both text widths once with the given
 * graphics context's current font.
 */
package com.jetbrains.dpa.monitoring.view.overlays

import java.awt.Color
import java.awt.Graphics2D

data class PanelValueData(val g: Graphics2D, val color: Color, val labelText: String, val valueText: String) {
  val labelTextWidth = g.fontMetrics.stringWidth(labelText)
  val valueTextWidth = g.fontMetrics.stringWidth(valueText)
}
