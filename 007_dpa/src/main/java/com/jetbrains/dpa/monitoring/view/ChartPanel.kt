/*
 * Shows a CPU chart and a memory chart in one scrollable column and fills them from a
 * ChartSession. bind resets both charts, applies the native datasets, and applies the .NET
 * datasets either at once or when the session first reports .NET memory data. It then replays the
 * cached points and follows chart events until the lifetime ends. Mouse activity over one chart
 * repaints the other one.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.observable.util.addComponent
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.charts.Coordinates
import com.intellij.ui.charts.XYLineChart
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.dpa.monitoring.sessions.ChartData
import com.jetbrains.dpa.monitoring.sessions.ChartSession
import com.jetbrains.dpa.views.NotificationPanelViewControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseUntil
import com.jetbrains.rider.model.CollectorSessionStopReason
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel
import javax.swing.border.EmptyBorder

/**
 * The adapter repaints the chart it was built with, but addChartRepaint attaches it to the other
 * charts, so hovering over one chart redraws the others.
 */
private class ChartMouseAdapter(
  private val chartToRepaint: XYLineChart<Long, Double>) : MouseAdapter() {
  override fun mouseEntered(e: MouseEvent) {
    chartToRepaint.component.repaint()
  }

  override fun mouseExited(e: MouseEvent) {
    chartToRepaint.component.repaint()
  }

  override fun mouseMoved(e: MouseEvent) {
    chartToRepaint.component.repaint()
  }
}

class ChartPanel : BorderLayoutPanel() {
  companion object {
    private val logger: Logger = Logger.getInstance(ChartPanel::class.java)
  }
  /**
   * Index 0 (CPU) goes in the 100 px slot and index 1 (memory) in the 200 px slot. this::session
   * reads the currently bound session each time it is invoked, which is null before bind and after
   * unbinding.
   */
  private val charts = listOf(
    CpuXYLineChart().applyNativeDatasetsAndOverlays(this::session),
    MemoryXYLineChart().applyNativeDatasetsAndOverlays(this::session))

  /**
   * Shown only while the session's stop reason equals Profiler.
   */
  val profilerPanel = NotificationPanelViewControl.DpaNotificationPanel().apply {
    text = MonitoringToolBundle.message("notification.profiler")
    isVisible = false
  }

  var session: ChartSession? = null

  /*
    .NET datasets and overlays are applied asynchronously. It's necessary to
    check when they are first applied in case we need to keep them in sync.
  */
  private var areDotNetDatasetsAndOverlaysApplied = false

  init {
    val panel = JPanel(VerticalLayout(4)).apply { border = EmptyBorder(0, 0, 0, 0) }
    panel.addComponent(profilerPanel)
    panel.addComponent(BorderLayoutPanel().withPreferredHeight(100).apply { addToCenter(charts[0].component) })
    panel.addComponent(BorderLayoutPanel().withPreferredHeight(200).apply { addToCenter(charts[1].component) })

    border = EmptyBorder(0, 0, 0, 0)
    addToCenter(ScrollPaneFactory.createScrollPane(panel, true))
    addChartRepaint()
  }

  /**
   * Each chart gets the adapters of every chart except itself. With the two charts here, that
   * makes one adapter on each.
   */
  private fun addChartRepaint() {
    for (chart in charts) {
      val adapter = ChartMouseAdapter(chart)
      for (chartToListen in charts) {
        if (chartToListen != chart) {
          addChartListeners(chartToListen, adapter)
        }
      }
    }
  }

  private fun addChartListeners(xyLineChart: XYLineChart<*, *>, adapter: ChartMouseAdapter) {
    xyLineChart.component.addMouseListener(adapter)
    xyLineChart.component.addMouseMotionListener(adapter)
  }

  /**
   * The lambdas return the session passed in, not the field. Charts of any other type are skipped.
   */
  private fun applyNativeDatasetsAndOverlays(session: ChartSession) {
    for (chart in charts) {
      when (chart) {
        is CpuXYLineChart ->      chart.applyNativeDatasetsAndOverlays { session }
        is MemoryXYLineChart ->   chart.applyNativeDatasetsAndOverlays { session }
      }
    }
  }

  /**
   * preAction runs on a chart before its .NET datasets are applied, and its result is handed to
   * postAction afterwards. The flag is set only after all charts are done.
   */
  private fun <T> applyDotNetDatasetsAndOverlays(session: ChartSession, preAction: (MonitoringChart) -> T, postAction: (MonitoringChart, T) -> Unit) {
    for (chart in charts) {
      val data = preAction(chart)
      when (chart) {
        is CpuXYLineChart ->      chart.applyDotNetDatasetsAndOverlays { session }
        is MemoryXYLineChart ->   chart.applyDotNetDatasetsAndOverlays { session }
        else -> {}
      }
      postAction(chart, data)
    }
    areDotNetDatasetsAndOverlaysApplied = true
  }

  /**
   * Resets the charts and applies datasets before replaying cached points, so those points land in
   * the datasets that now exist.
   */
  fun bind(session: ChartSession, lifetime: Lifetime) {
    logger.trace("bind pid:" + session.pid)
    this.session = session

    session.sessionStopReason.advise(lifetime) { stopReason -> profilerPanel.isVisible = stopReason == CollectorSessionStopReason.Profiler }

    for (chart in charts)
      chart.reset()

    applyNativeDatasetsAndOverlays(session)
    // Cleared after the native apply, so the check below reflects only this bind.
    areDotNetDatasetsAndOverlaysApplied = false
    if (session.hasDotNetMemoryData.value)
      // No-op hooks are enough here because the charts were just reset and the cached points are
      // replayed afterwards.
      applyDotNetDatasetsAndOverlays(session, {}, { _, _ -> })

    // The size is read once, so only the entries present at this point are replayed.
    val cachedDataSize = session.cachedData.size
    for (i in 0 until cachedDataSize) {
      update(session.getChartData(i), isUpdate = false)
    }

    repaint()

    if (!areDotNetDatasetsAndOverlaysApplied) {
      // Once .NET memory data appears, apply the .NET datasets and carry over the already collected points
      session.hasDotNetMemoryData.adviseUntil(lifetime) {
        if (it) {
          // Before the .NET apply, each dataset's points are saved under its label. Afterwards
          // they are appended to the dataset with the same label, so earlier points are kept. A
          // null label throws at key!!.
          applyDotNetDatasetsAndOverlays(session, { chart ->
            chart.datasets.associate { it.label to it.data as Collection<Coordinates<Long, Double>> }
          }, { chart, oldData ->
            for ((key, value) in oldData) {
              chart.getDataset(key!!).addAll(value)
            }
          })
        }
        // Returning true ends the adviseUntil subscription, so this transfer runs at most once.
        it
      }
    }

    // event.first is the chart data and event.second is passed on as the isUpdate flag.
    session.onChartEvent.advise(lifetime) { event ->
      update(event.first, event.second)
      repaint()
    }
    session.onMessageCheckDelayEvent.advise(lifetime) {
      repaint()
    }

    // Clears the field so the charts' session reference sees null, and empties the charts.
    lifetime.onTermination {
      logger.trace("unbind pid:" + session.pid)
      this.session = null
      for (chart in charts)
        chart.reset()

      repaint()
    }
  }

  /**
   * Sends the same value to every chart in list order.
   */
  private fun update(aggregatedChartValue: ChartData, isUpdate: Boolean) {
    charts.forEach { it.update(aggregatedChartValue, isUpdate) }
  }
}
