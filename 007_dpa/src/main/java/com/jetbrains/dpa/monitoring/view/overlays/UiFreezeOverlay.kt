/*
 * Draws a strip of bars under the plot area of a line chart, one for each message-check delay in
 * the current session. The right end of each bar comes from mapping the entry's QPC timestamp
 * linearly across the span of cached samples. Its length is the delay in milliseconds, scaled as
 * if the visible width were one minute. Bars wholly outside the visible range are skipped, and the
 * rest are clipped to it.
 */
package com.jetbrains.dpa.monitoring.view.overlays

import com.intellij.ui.JBColor
import com.intellij.ui.charts.Coordinates
import com.intellij.ui.charts.LineChart
import com.intellij.ui.charts.Overlay
import com.jetbrains.dpa.monitoring.sessions.ChartSession
import java.awt.Color
import java.awt.Graphics2D
import kotlin.time.Duration.Companion.minutes

class UiFreezeOverlay(private val sessionGetter: () -> ChartSession?) :  Overlay<LineChart<Long, Double, *>>() {
  companion object {
    val uiFreezeColor: Color get() = JBColor.BLUE
  }
  
  override fun paintComponent(g: Graphics2D) {
    val session = sessionGetter() ?: return
    if (session.cachedData.isEmpty())
      return
    if (session.messageCheckDelayData.isEmpty())
      return
    
    val qpcDuration = session.cachedData.last().qpcTimeStamp - session.cachedData.first().qpcTimeStamp
    
    // A zero span would make qpc2x divide by zero, so nothing is drawn.
    if (qpcDuration == 0uL) return
    
    val qpcOrigin = session.cachedData.first().qpcTimeStamp
    
    val minMax = chart.findMinMax()
    if (!minMax.isInitialized)
      return

    // Bar positions are offsets from where the first cached sample's time lands on the x axis.
    val originPosX = chart.findLocation(minMax, Coordinates(session.cachedData.first().timeStamp, 0.0)).x.toInt()
    val viewXLength = chart.width - originPosX - chart.margins.right
    
    val qpc2x = viewXLength.toDouble() / qpcDuration.toDouble()
    val ms2x = viewXLength.toDouble() / ((1.minutes).inWholeMilliseconds.toDouble())

    g.paint = UiFreezeOverlay.uiFreezeColor
    
    for (messageCheckDelay in session.messageCheckDelayData) {
      val tsOut = qpcTimestampToX(qpcOrigin, qpc2x, messageCheckDelay.qpcTimestamp)
      val tsIn = tsOut - (messageCheckDelay.delayTimeMs * ms2x).toInt()
      if (tsOut < 0 || tsIn > viewXLength) continue
      
      // Clipping example: with viewXLength 600, tsIn -30 and tsOut 650 give a bar from 0 to 600.
      val actualTSIn = maxOf(0, tsIn).toInt()
      val actualTSOut = minOf(viewXLength, tsOut).toInt()
      
      drawBar(g, originPosX, actualTSIn, actualTSOut)
    }
  }

  private fun qpcTimestampToX(qpcOrigin: ULong, qpc2x: Double, qpcTimestamp: ULong) =
    (((qpcTimestamp - qpcOrigin).toDouble() * qpc2x).toInt())

  // Bar is drawn just below the plot area
  private fun drawBar(g: Graphics2D, originPosX: Int, x1: Int, x2: Int) {
    g.fillRect(originPosX + x1, 1 + chart.height - chart.margins.bottom + 5, x2 - x1, 5)
  }
}
