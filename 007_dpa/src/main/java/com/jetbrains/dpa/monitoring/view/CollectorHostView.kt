/*
 * Shows a banner about the collector host with three links that call the bound CollectorHostModel.
 * The banner is hidden by default and becomes visible only while the model reports the host is not
 * running. While no model is bound, the links do nothing because they reach the model through a
 * nullable field. The background follows the editor scheme's notification colour and falls back to
 * the tooltip background.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.observable.util.addComponent
import com.intellij.ui.HyperlinkAdapter
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.dpa.monitoring.MonitoringToolBundle
import com.jetbrains.dpa.monitoring.model.CollectorHostModel
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Color
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.border.EmptyBorder
import javax.swing.event.HyperlinkEvent

class CollectorHostView : BorderLayoutPanel() {

  var model: CollectorHostModel? = null

  init {
    // Stays hidden until bind delivers a running state of false.
    isVisible = false
    border = EmptyBorder(4, 10, 4, 10)

    val label = JLabel(MonitoringToolBundle.message("etw.panel.text")).apply {
      foreground = EditorColorsManager.getInstance().globalScheme.defaultForeground
    }
    addToTop(label)

    val linksPanel = NonOpaquePanel(HorizontalLayout(16))
    // model?. makes clicks before bind or after the lifetime ends do nothing.
    addLink(linksPanel, MonitoringToolBundle.message("etw.panel.learn.more")) { model?.showHelp() }
    addLink(linksPanel, MonitoringToolBundle.message("etw.panel.install")) { model?.installEtwHost() }
    addLink(linksPanel, MonitoringToolBundle.message("etw.panel.run")) { model?.runEtwHost() }

    addToCenter(linksPanel)
  }

  fun bind(model: CollectorHostModel, lifetime: Lifetime) {
    // The visibility is the inverse of the running flag: visible when not running, hidden when
    // running.
    model.collectorHostIsRunning.advise(lifetime) { isRunning -> isVisible = !isRunning }
    this.model = model
    // Unbinding clears only the model; the visibility keeps its last value.
    lifetime.onTermination { this.model = null }
  }

  /**
   * Evaluated on every call, so a change to the colour scheme takes effect on the next paint. The
   * tooltip colour is used when the scheme defines no notification colour.
   */
  override fun getBackground(): Color =
    EditorColorsManager.getInstance().globalScheme.getColor(EditorColors.NOTIFICATION_BACKGROUND)
    ?: UIUtil.getToolTipBackground()

  /**
   * Only hyperlink activation runs the action; other hyperlink events are ignored.
   */
  private fun addLink(linksPanel: JPanel, text: String, action: Runnable) {
    linksPanel.addComponent(HyperlinkLabel(text).apply {
      addHyperlinkListener(object : HyperlinkAdapter() {
        override fun hyperlinkActivated(e: HyperlinkEvent) {
          action.run()
        }
      })
    })
  }
}
