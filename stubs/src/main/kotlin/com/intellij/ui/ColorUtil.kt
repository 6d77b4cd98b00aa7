// Stand-in for the platform's color helpers.
package com.intellij.ui

import java.awt.Color

object ColorUtil {
  @JvmStatic fun withAlpha(color: Color, alpha: Double): Color =
    Color(color.red, color.green, color.blue, (alpha.coerceIn(0.0, 1.0) * 255).toInt())

  /** [color] made lighter by [tones] steps of the JDK's brighter(). */
  @JvmStatic fun brighter(color: Color, tones: Int): Color { var c = color; repeat(tones) { c = c.brighter() }; return c }
}
