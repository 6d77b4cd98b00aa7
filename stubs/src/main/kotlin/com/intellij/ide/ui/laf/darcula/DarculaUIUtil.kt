// Stand-in for the platform's component painting helpers of its look and feel.
package com.intellij.ide.ui.laf.darcula

import com.intellij.ui.JBValue
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D
import java.awt.Rectangle

object DarculaUIUtil {
  /** The width of a component's outline. */
  @JvmField val LW: JBValue = JBValue(1)
}

object DarculaNewUIUtil {
  /** Draws a rounded outline of width [lw] along [rect]. */
  @JvmStatic fun drawRoundedComponentRectangle(g: Graphics2D, rect: Rectangle, color: Color, arc: Int, lw: Int) {
    g.color = color
    g.stroke = BasicStroke(lw.toFloat())
    g.drawRoundRect(rect.x, rect.y, rect.width - lw, rect.height - lw, arc, arc)
  }
}
