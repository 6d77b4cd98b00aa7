// Stand-in for the platform's horizontal layout: children in a row, a fixed gap apart, at their preferred sizes.
package com.intellij.ui.components.panels

import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.LayoutManager

open class HorizontalLayout(private val gap: Int) : LayoutManager {
  override fun addLayoutComponent(name: String?, comp: Component?) {}
  override fun removeLayoutComponent(comp: Component?) {}

  override fun preferredLayoutSize(parent: Container): Dimension {
    val visible = parent.components.filter { it.isVisible }
    val insets = parent.insets
    val width = visible.sumOf { it.preferredSize.width } + gap * (visible.size - 1).coerceAtLeast(0)
    val height = visible.maxOfOrNull { it.preferredSize.height } ?: 0
    return Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom)
  }

  override fun minimumLayoutSize(parent: Container): Dimension = preferredLayoutSize(parent)

  override fun layoutContainer(parent: Container) {
    val insets = parent.insets
    var x = insets.left
    for (c in parent.components.filter { it.isVisible }) {
      val size = c.preferredSize
      c.setBounds(x, insets.top, size.width, size.height)
      x += size.width + gap
    }
  }
}
