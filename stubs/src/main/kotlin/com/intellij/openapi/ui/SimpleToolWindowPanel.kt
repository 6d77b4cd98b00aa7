// Stand-in for the platform's tool window panel: a content component, an optional toolbar, and the data it gives its actions.
package com.intellij.openapi.ui

import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class SimpleToolWindowPanel(val isVertical: Boolean, borderless: Boolean = false) : JPanel(BorderLayout()), UiDataProvider {
  var content: JComponent? = null
    private set
  var toolbar: JComponent? = null
    private set

  fun setContent(c: JComponent) {
    content?.let { remove(it) }
    content = c
    add(c, BorderLayout.CENTER)
  }

  override fun uiDataSnapshot(sink: DataSink) {}
}
