// Stand-in for the platform's vertical layout: children stacked, a fixed gap apart, each as wide as the container.
package com.intellij.ui.components.panels

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager

open class VerticalLayout(private val gap: Int) : LayoutManager {
  override fun addLayoutComponent(name: String?, comp: Component?) {}
  override fun removeLayoutComponent(comp: Component?) {}

  override fun preferredLayoutSize(parent: Container): Dimension {
    val visible = parent.components.filter { it.isVisible }
    val insets = parent.insets
    val height = visible.sumOf { it.preferredSize.height } + gap * (visible.size - 1).coerceAtLeast(0)
    val width = visible.maxOfOrNull { it.preferredSize.width } ?: 0
    return Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom)
  }

  override fun minimumLayoutSize(parent: Container): Dimension = preferredLayoutSize(parent)

  override fun layoutContainer(parent: Container) {
    val insets = parent.insets
    val width = parent.width - insets.left - insets.right
    var y = insets.top
    for (c in parent.components.filter { it.isVisible }) {
      val height = c.preferredSize.height
      c.setBounds(insets.left, y, width, height)
      y += height + gap
    }
  }
}
