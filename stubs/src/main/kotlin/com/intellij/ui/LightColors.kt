// Stand-in for the platform's light background colours.
package com.intellij.ui

import java.awt.Color

object LightColors {
  @JvmField val SLIGHTLY_GRAY: Color = Color(0xf5, 0xf5, 0xf5)
  @JvmField val GREEN: Color = Color(0xcc, 0xff, 0xcc)
  @JvmField val RED: Color = Color(0xff, 0xcc, 0xcc)
}
