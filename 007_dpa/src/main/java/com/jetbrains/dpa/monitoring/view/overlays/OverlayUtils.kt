package com.jetbrains.dpa.monitoring.view.overlays

import com.intellij.ui.JBColor
import com.intellij.ui.charts.LineChart
import com.jetbrains.dpa.monitoring.sessions.BaseChartData
import com.jetbrains.rider.model.GcEvent
import java.awt.Color
import java.awt.Point
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val timeLabelFormatter = DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault())

val labelColor: Color
  get() = JBColor.foreground()

fun Number.createTimeLabel(): String = timeLabelFormatter.format(Instant.ofEpochSecond(toLong()))

@JvmName("timeLabelOf")
fun createTimeLabel(value: Number): String = value.createTimeLabel()

fun createValueLabel(value: Double, label: String): String =
  if (value < 10.0) "%.1f %s".format(value, label) else "%d %s".format(value.toLong(), label)

/**
 * The sample timestamp under the mouse: the x of the location rounded to whole seconds, kept within
 * the chart's x range; null outside the plot area or before any range is known.
 */
fun getXByLocation(location: Point, chart: LineChart<Long, Double, *>): Long? {
  val minMax = chart.findMinMax()
  if (!minMax.isInitialized) return null
  val left = chart.margins.left
  val width = chart.width - chart.margins.left - chart.margins.right
  if (width <= 0 || location.x < left || location.x > left + width) return null
  val xMin = minMax.xMin.toLong()
  val xMax = minMax.xMax.toLong()
  val x = xMin + Math.round((location.x - left).toDouble() / width * (xMax - xMin))
  return x.coerceIn(xMin, xMax)
}

val BaseChartData.qpcTimeStamp_s: ULong get() = qpcTimeStamp

val GcEvent.qpcTimeStamp_s: ULong get() = qpcTimeStamp
