/*
 * Paints a rounded outline in one fixed colour around a component, using the Darcula line width.
 * Arc and colour are fixed per instance, so a colour change means installing a new border.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.components.mainContent

import com.intellij.ide.ui.laf.darcula.DarculaNewUIUtil
import com.intellij.ide.ui.laf.darcula.DarculaUIUtil
import com.intellij.ui.util.height
import com.intellij.ui.util.width
import com.intellij.util.ui.JBUI

import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.Rectangle

import javax.swing.border.Border

internal class MyBorder(private val arc: Int, private val borderColor: Color) : Border {
  override fun paintBorder(c: Component?, g: Graphics?, x: Int, y: Int, width: Int, height: Int) {
    // A copy of the graphics context keeps changes away from the caller's context and is disposed
    // in finally. A null Graphics throws.
    val g2d = g!!.create() as Graphics2D
    try {
      val insets = getBorderInsets(c)
      val lw = DarculaUIUtil.LW.get()
      // Grows the inset area by the line width on each side. For example, with a 100×40 component
      // at (0,0), insets of 5 and lw 1 at 1x scale, the rectangle is (4,4,92,32).
      val outerR = Rectangle(
        x + insets.left - lw, y + insets.top - lw,
        width - insets.width + 2 * lw, height - insets.height + 2 * lw
      )
      DarculaNewUIUtil.drawRoundedComponentRectangle(g2d, outerR, borderColor, arc, lw)
    }
    finally {
      g2d.dispose()
    }
  }

  override fun getBorderInsets(c: Component?): Insets = JBUI.insets(5)
  /**
   * Not opaque, so the parent shows through outside the rounded corners.
   */
  override fun isBorderOpaque(): Boolean = false
}
