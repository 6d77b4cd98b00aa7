package com.jetbrains.thinclient.lux.adapter

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener

class LuxPanelResizeListener(private val panel: LuxFrontendPanel) : ComponentAdapter() {
  override fun componentResized(e: ComponentEvent) { panel.adapter?.updateSizeForModel() }
  override fun componentMoved(e: ComponentEvent) { if (panel.isShowing) panel.adapter?.updatePositionForModel() }
}

class LuxPanelParentListener(private val lifetime: Lifetime, private val panel: LuxFrontendPanel) : HierarchyListener {
  override fun hierarchyChanged(e: HierarchyEvent) {
    if (!lifetime.isAlive) return
    if (e.changeFlags and HierarchyEvent.PARENT_CHANGED.toLong() != 0L && panel.isShowing) panel.adapter?.updatePositionForModel()
  }
}
