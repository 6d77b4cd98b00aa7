// Stand-in for the platform's screen reader switch.
package com.intellij.util.ui.accessibility

object ScreenReader {
  @JvmStatic fun isActive(): Boolean = System.getProperty("standin.screenReader").toBoolean()
}
