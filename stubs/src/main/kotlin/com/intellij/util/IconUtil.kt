// Stand-in for the platform's icon helpers: colourising an icon through a colour filter.
package com.intellij.util

import com.intellij.ui.icons.CachedImageIcon
import com.intellij.ui.icons.RgbImageFilterSupplier
import java.awt.Color
import java.awt.image.RGBImageFilter
import javax.swing.Icon

/** Paints every pixel in the colour, keeping its alpha; with keepGray, grey pixels keep their brightness. */
class ColorFilter(val color: Color, val keepGray: Boolean) : RGBImageFilter() {
  override fun filterRGB(x: Int, y: Int, rgb: Int): Int {
    val alpha = rgb ushr 24
    val r = rgb shr 16 and 0xff; val g = rgb shr 8 and 0xff; val b = rgb and 0xff
    if (keepGray && r == g && g == b) return rgb
    return alpha shl 24 or (color.rgb and 0xffffff)
  }
}

object IconUtil {
  @JvmStatic fun colorize(icon: Icon, color: Color, keepGray: Boolean): Icon =
    if (icon is CachedImageIcon) icon.withFilter(object : RgbImageFilterSupplier { override val filter = ColorFilter(color, keepGray) }) else icon
}
