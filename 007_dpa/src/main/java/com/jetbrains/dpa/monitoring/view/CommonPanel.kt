/*
 * Places the collector host banner above a given component. bind only forwards the collector host
 * model and lifetime to the banner; the inner component is not bound here.
 */
package com.jetbrains.dpa.monitoring.view

import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.dpa.monitoring.model.CommonModel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.border.EmptyBorder

class CommonPanel(innerComponent: JComponent) : BorderLayoutPanel() {
  private val collectorHostView = CollectorHostView()
  init {
    border = EmptyBorder(0, 0, 0, 0)
    addToTop(collectorHostView)
    addToCenter(innerComponent)
  }

  fun bind(commonModel: CommonModel, lifetime: Lifetime) {
    collectorHostView.bind(commonModel.collectorHostModel, lifetime)
  }
}
