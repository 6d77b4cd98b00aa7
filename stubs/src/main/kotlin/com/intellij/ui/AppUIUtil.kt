// Stand-in for the platform's application icon loader; this host has no application icon.
package com.intellij.ui

import com.intellij.ui.scale.ScaleContext
import javax.swing.Icon

object AppUIUtil {
  @JvmStatic fun loadApplicationIcon(ctx: ScaleContext, size: Int): Icon? = null
}
