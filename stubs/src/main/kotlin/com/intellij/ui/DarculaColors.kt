// Stand-in for the platform's dark-theme colors.
package com.intellij.ui

import java.awt.Color

object DarculaColors {
  @JvmField val RED: Color = Color(0xBC3F3C)
  @JvmField val BLUE: Color = Color(0x589DF6)
}
