// Stand-in for the platform's hint helpers: labels and colours of hints.
package com.intellij.codeInsight.hint

import java.awt.Color
import javax.swing.JComponent
import javax.swing.JLabel

object HintUtil {
  @JvmStatic fun createWarningLabel(text: String): JComponent = JLabel(text).also { it.isOpaque = true; it.background = getWarningColor() }
  @JvmStatic fun getWarningColor(): Color = Color(0xF5E6E7)
  @JvmStatic fun getHintBorderColor(): Color = Color(0xC9C9C9)
}
