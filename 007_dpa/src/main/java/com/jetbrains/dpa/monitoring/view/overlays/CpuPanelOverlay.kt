/*
 * Counts each distinct timestamp for which the CPU overlay renders values, adding to the session's
 * showCounterCpuPanel, then delegates the values to the supplied generator.
 */
package com.jetbrains.dpa.monitoring.view.overlays

import com.jetbrains.dpa.monitoring.sessions.ChartData
import com.jetbrains.dpa.monitoring.sessions.ChartSession
import java.awt.Graphics2D

class CpuPanelOverlay(
  private val sessionGetter: () -> ChartSession?,
  private val valuesGenerator: (Graphics2D, ChartData) -> Array<PanelValueData>
) : PanelOverlay(sessionGetter) {

  private var lastCpuPanelTimestamp: Long? = null

  override fun getValues(g: Graphics2D, value: ChartData): Array<PanelValueData> {
    val timeStamp = value.timeStamp
    val lastValue = lastCpuPanelTimestamp

    // Repeated paints of the same timestamp count once; timestamps 5, 5, 7 give two increments.
    // The timestamp is recorded even when no session exists.
    if (lastValue == null || lastValue != timeStamp) {
      lastCpuPanelTimestamp = value.timeStamp
      sessionGetter()?.let {
        it.showCounterCpuPanel += 1
      }
    }

    return valuesGenerator(g, value)
  }
}
