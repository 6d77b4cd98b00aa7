// Stand-in for the platform's layered icon: icons painted one over the other.
package com.intellij.ui

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

open class LayeredIcon(vararg icons: Icon?) : Icon {
  private val layers: Array<Icon?> = arrayOf(*icons)

  constructor(layerCount: Int) : this(*arrayOfNulls<Icon>(layerCount))

  fun setIcon(icon: Icon?, layer: Int) { layers[layer] = icon }
  /** The placement is look and feel; the icon is painted in place. */
  fun setIcon(icon: Icon?, layer: Int, constraint: Int) { layers[layer] = icon }
  fun getIcon(layer: Int): Icon? = layers[layer]

  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) = layers.forEach { it?.paintIcon(c, g, x, y) }
  override fun getIconWidth(): Int = layers.maxOfOrNull { it?.iconWidth ?: 0 } ?: 0
  override fun getIconHeight(): Int = layers.maxOfOrNull { it?.iconHeight ?: 0 } ?: 0

  companion object {
    @JvmStatic fun create(vararg icons: Icon?): LayeredIcon = LayeredIcon(*icons)
  }
}
