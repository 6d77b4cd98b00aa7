package com.jetbrains.thinclient.lux.swing

import com.jetbrains.thinclient.lux.adapter.LuxFrontendPanelAdapter
import java.awt.Graphics
import javax.swing.JPanel

open class LuxFrontendPanel(val luxId: String) : JPanel(null) {
  /** Set by the code that makes an adapter for the panel (the thin client's Lux classes, not in the tree); the panel paints through it. */
  var adapter: LuxFrontendPanelAdapter? = null

  interface LuxComponentSignalListener {
    fun signalReceived(name: String, value: Any?)
    fun signalSent(name: String, value: Any?)
  }

  override fun paintComponent(g: Graphics) {
    super.paintComponent(g)
    adapter?.paintComponent(g)
  }
}
