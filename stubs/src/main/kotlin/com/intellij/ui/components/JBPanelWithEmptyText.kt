// Stand-in for the platform's panel that shows a text while it is empty.
package com.intellij.ui.components

import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.awt.LayoutManager
import javax.swing.JPanel

open class JBPanelWithEmptyText(layout: LayoutManager = BorderLayout()) : JPanel(layout), ComponentWithEmptyText {
  override val emptyText: StatusText = StatusText()

  fun withEmptyText(text: String): JBPanelWithEmptyText = apply { emptyText.setText(text) }
}
