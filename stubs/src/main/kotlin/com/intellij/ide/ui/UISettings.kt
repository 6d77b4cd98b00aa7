// Stand-in for the platform's UI settings: the few switches the parts read.
package com.intellij.ide.ui

object UISettings {
  @JvmStatic var ideHelpTooltipEnabled: Boolean = true
  @JvmStatic fun isIdeHelpTooltipEnabled(): Boolean = ideHelpTooltipEnabled
  @JvmStatic fun getInstance(): UISettings = this
}
