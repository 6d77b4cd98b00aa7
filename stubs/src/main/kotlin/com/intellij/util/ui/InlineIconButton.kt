// Stand-in for the platform's inline icon button: an icon that runs its action listener when clicked.
package com.intellij.util.ui

import java.awt.Dimension
import java.awt.Graphics
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.JComponent

open class InlineIconButton(val icon: Icon, val hoveredIcon: Icon? = null, val disabledIcon: Icon? = null) : JComponent() {
  var actionListener: ActionListener? = null
  private var hovered = false

  init {
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) = click()
      override fun mouseEntered(e: MouseEvent) { hovered = true; repaint() }
      override fun mouseExited(e: MouseEvent) { hovered = false; repaint() }
    })
  }

  /** Runs the action as a click does. */
  fun click() {
    if (isEnabled) actionListener?.actionPerformed(ActionEvent(this, ActionEvent.ACTION_PERFORMED, null))
  }

  override fun getPreferredSize(): Dimension = Dimension(icon.iconWidth, icon.iconHeight)

  override fun paintComponent(g: Graphics) {
    val current = if (!isEnabled) disabledIcon ?: icon else if (hovered) hoveredIcon ?: icon else icon
    current.paintIcon(this, g, 0, 0)
  }
}
