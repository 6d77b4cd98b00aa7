// Stand-in for the platform's plain icons and the busy spinner.
package com.intellij.util.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon
import javax.swing.JLabel

class EmptyIcon private constructor(private val width: Int, private val height: Int) : Icon {
  override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
  override fun getIconWidth(): Int = width
  override fun getIconHeight(): Int = height

  companion object {
    @JvmField val ICON_16: EmptyIcon = EmptyIcon(16, 16)
    @JvmStatic fun create(size: Int): EmptyIcon = EmptyIcon(size, size)
    @JvmStatic fun create(width: Int, height: Int): EmptyIcon = EmptyIcon(width, height)
  }
}

/** A busy spinner with a name; this host shows its name. */
open class AsyncProcessIcon(name: String) : JLabel(name) {
  init { this.name = name }

  companion object {
    /** The large variant. */
    @JvmStatic fun createBig(name: String): AsyncProcessIcon = AsyncProcessIcon(name)
  }
}
