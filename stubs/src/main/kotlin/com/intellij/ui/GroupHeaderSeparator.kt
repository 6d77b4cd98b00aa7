// Stand-in for the platform's list group header: a caption over an optional line.
package com.intellij.ui

import java.awt.Dimension
import java.awt.Graphics
import java.awt.Insets
import javax.swing.JComponent

open class GroupHeaderSeparator(private val labelInsets: Insets) : JComponent() {
  var caption: String? = null
  private var hideLine: Boolean = false
  private var captionCentered: Boolean = false

  fun setHideLine(hideLine: Boolean) { this.hideLine = hideLine }
  fun setCaptionCentered(centered: Boolean) { captionCentered = centered }

  override fun getPreferredSize(): Dimension {
    val fm = getFontMetrics(font ?: javax.swing.UIManager.getFont("Label.font"))
    return Dimension(labelInsets.left + (caption?.let { fm.stringWidth(it) } ?: 0) + labelInsets.right,
                     labelInsets.top + fm.height + labelInsets.bottom)
  }

  override fun paintComponent(g: Graphics) {
    val text = caption ?: return
    val fm = g.fontMetrics
    val x = if (captionCentered) (width - fm.stringWidth(text)) / 2 else labelInsets.left
    g.drawString(text, x, labelInsets.top + fm.ascent)
    if (!hideLine) g.drawLine(0, 0, width, 0)
  }
}
