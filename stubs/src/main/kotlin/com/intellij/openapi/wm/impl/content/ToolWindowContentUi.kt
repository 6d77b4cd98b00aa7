// Stand-in for the platform's tool window content UI: the client property names it reads.
package com.intellij.openapi.wm.impl.content

object ToolWindowContentUi {
  const val DONT_HIDE_TOOLBAR_IN_HEADER = "DontHideToolbarInHeader"
}
