/*
 * Hover panel that gets its rows from valuesGenerator and increments the session's
 * showCounterMemoryPanel once per distinct hovered sample.
 */
package com.jetbrains.dpa.monitoring.view.overlays

import com.jetbrains.dpa.monitoring.sessions.ChartData
import com.jetbrains.dpa.monitoring.sessions.ChartSession
import java.awt.Graphics2D

class MemoryPanelOverlay(private val sessionGetter: () -> ChartSession?,
                         private val valuesGenerator: (Graphics2D, ChartData) -> Array<PanelValueData>) :
  PanelOverlay(sessionGetter) {
  private var lastMemoryPanelTimestamp: Long? = null

  override fun getValues(g: Graphics2D, value: ChartData): Array<PanelValueData> {
    // Repaints over the same sample don't raise the counter; the first hover always counts because
    // the field starts null.
    if (lastMemoryPanelTimestamp == null || lastMemoryPanelTimestamp != value.timeStamp) {
      lastMemoryPanelTimestamp = value.timeStamp
      sessionGetter()?.showCounterMemoryPanel += 1
    }

    return valuesGenerator(g, value)
  }
}
