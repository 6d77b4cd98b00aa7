// Stand-in for the platform's transparent panel.
package com.intellij.ui.components.panels

import java.awt.BorderLayout
import java.awt.LayoutManager
import javax.swing.JPanel

open class NonOpaquePanel(layout: LayoutManager = BorderLayout()) : JPanel(layout) {
  init { isOpaque = false }
}
