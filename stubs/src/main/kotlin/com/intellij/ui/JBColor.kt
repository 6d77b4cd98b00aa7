// Stand-in for the platform's theme-aware colors: the light variant is used, named colors fall back to their default.
package com.intellij.ui

import java.awt.Color

open class JBColor(regular: Color, private val dark: Color) : Color(regular.red, regular.green, regular.blue, regular.alpha) {
  constructor(regularRgb: Int, darkRgb: Int) : this(Color(regularRgb), Color(darkRgb))

  companion object {
    @JvmField val RED: JBColor = JBColor(Color.RED, Color(0xFF4444))
    @JvmField val BLUE: JBColor = JBColor(Color.BLUE, Color(0x589DF6))
    @JvmField val GREEN: JBColor = JBColor(Color.GREEN, Color(0x62B543))
    @JvmField val CYAN: JBColor = JBColor(Color.CYAN, Color(0x3CB4B4))
    @JvmField val GRAY: JBColor = JBColor(Color.GRAY, Color.GRAY)
    @JvmField val LIGHT_GRAY: JBColor = JBColor(Color.LIGHT_GRAY, Color(0x5F6365))
    @JvmField val BLACK: JBColor = JBColor(Color.BLACK, Color.WHITE)
    @JvmField val MAGENTA: JBColor = JBColor(Color.MAGENTA, Color.MAGENTA)
    @JvmField val WHITE: JBColor = JBColor(Color.WHITE, Color(0x3C3F41))
    @JvmField val PanelBackground: JBColor = JBColor(Color(0xF2F2F2), Color(0x3C3F41))
    @JvmField val PINK: JBColor = JBColor(Color.PINK, Color(0x62303A))

    @JvmStatic fun namedColor(name: String, default: Color): Color = default
    @JvmStatic fun namedColor(name: String, default: JBColor): JBColor = default
    @JvmStatic fun namedColor(name: String, defaultRgb: Int): Color = Color(defaultRgb)
    @JvmStatic fun namedColor(name: String): Color = GRAY
    @JvmStatic fun foreground(): Color = BLACK
    @JvmStatic fun border(): Color = GRAY
    @JvmStatic fun background(): Color = WHITE
    @JvmStatic fun isBright(): Boolean = true
    /** A color worked out when first asked for. */
    @JvmStatic fun lazy(supplier: () -> Color): Color = supplier()
  }
}
