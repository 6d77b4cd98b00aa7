// Stand-in for the platform's text attributes: a style and a color.
package com.intellij.ui

import java.awt.Color

open class SimpleTextAttributes(style: Int, val fgColor: Color?) {
  companion object {
    const val STYLE_PLAIN = 0
    const val STYLE_UNDERLINE = 8
    @JvmField val REGULAR_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, null)
    @JvmField val GRAYED_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, Color.GRAY)
    @JvmField val LINK_PLAIN_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, Color.BLUE)
    @JvmField val GRAY_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, Color.GRAY)
    @JvmField val LINK_ATTRIBUTES = SimpleTextAttributes(STYLE_UNDERLINE, Color(0x2470B3))
  }
}
