// Stand-in for the platform's text attributes: a style and a color.
package com.intellij.ui

import java.awt.Color

open class SimpleTextAttributes(val style: Int, val fgColor: Color?) {
  companion object {
    const val STYLE_PLAIN = 0
    const val STYLE_BOLD = 1
    const val STYLE_ITALIC = 2
    const val STYLE_GRAYED = 4
    const val STYLE_UNDERLINE = 8
    const val STYLE_HOVERED = 16
    @JvmField val REGULAR_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, null)
    @JvmField val REGULAR_BOLD_ATTRIBUTES = SimpleTextAttributes(STYLE_BOLD, null)
    @JvmField val GRAYED_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, Color.GRAY)
    @JvmField val LINK_PLAIN_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, Color.BLUE)
    @JvmField val GRAY_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, Color.GRAY)
    @JvmField val LINK_ATTRIBUTES = SimpleTextAttributes(STYLE_UNDERLINE, Color(0x2470B3))
    @JvmField val ERROR_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, Color.RED)
  }
}
