// Stand-in for the platform's UI scaling: the scale factor comes from a setting (1 by default).
package com.intellij.ui.scale

object JBUIScale {
  @JvmStatic fun scale(i: Int): Int = Math.round(i * (System.getProperty("standin.uiScale")?.toFloatOrNull() ?: 1f))
}
