// Stand-in for the platform's border layout panel.
package com.intellij.util.ui.components

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import javax.swing.JPanel

open class BorderLayoutPanel(hgap: Int = 0, vgap: Int = 0) : JPanel(BorderLayout(hgap, vgap)) {
  fun addToCenter(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.CENTER) }
  fun addToTop(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.NORTH) }
  fun addToBottom(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.SOUTH) }
  fun addToLeft(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.WEST) }
  fun addToRight(component: Component): BorderLayoutPanel = apply { add(component, BorderLayout.EAST) }

  fun withPreferredHeight(height: Int): BorderLayoutPanel = apply { preferredSize = Dimension(preferredSize.width, height) }
}
