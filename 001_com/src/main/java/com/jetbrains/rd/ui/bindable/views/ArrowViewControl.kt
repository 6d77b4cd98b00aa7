/*
 * Paints a right-pointing arrow filled with the model's leftColor: a rectangle, plus a triangular
 * head in the last 4 pixels of the panel's width. getRenderer supplies a BeArrowRenderer for hosts
 * that draw the control through a renderer rather than a live component.
 */
package com.jetbrains.rd.ui.bindable.views

import com.jetbrains.ide.model.uiautomation.BeArrowControl
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.views.listControl.IRendererOwner
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.BeArrowRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdMultiRenderer
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Polygon
import java.awt.RenderingHints
import javax.swing.JComponent
import javax.swing.JPanel

class ArrowViewControl : ViewBinder<BeArrowControl>, IRendererOwner<BeArrowControl> {
  override fun getRenderer(viewModel: BeArrowControl): RdMultiRenderer<JPanel, BeArrowControl> = BeArrowRenderer()

  override fun bind(viewModel: BeArrowControl, lifetime: Lifetime): JComponent {
    return object : JPanel() {
      override fun paintComponent(g: Graphics?) {
        super.paintComponent(g)
        // Drawing goes to a copy of the Graphics, so the color and antialiasing changes stay off
        // the caller's context; the copy is disposed in finally even if painting throws.
        val scratchGraphics = g?.create() as Graphics2D
        try {
          // The color is read from the model at each repaint, with no subscription.
          paintArrow(scratchGraphics, width, height, viewModel.leftColor.toColor())
        }
        finally {
          scratchGraphics.dispose()
        }
      }
    }
  }

  private fun paintArrow(scratchGraphics: Graphics2D, width: Int, height: Int, backgroundColor: Color) {
    scratchGraphics.color = backgroundColor

    // For example, width 20 gives a 16-pixel-wide rectangle, and a head from x 16 to a tip at (20,
    // height / 2).
    val originWidth = width - 4
    scratchGraphics.fillRect(0, 0, originWidth, height)

    // The hint is set after the rectangle is filled, so it only smooths the slanted edges of the
    // head.
    scratchGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

    val polygon = Polygon()

    // Arrow head: top, tip at the right edge, bottom
    polygon.addPoint(originWidth, 0)
    polygon.addPoint(originWidth + 4, height / 2)
    polygon.addPoint(originWidth, height)

    scratchGraphics.fillPolygon(polygon)

  }

}
