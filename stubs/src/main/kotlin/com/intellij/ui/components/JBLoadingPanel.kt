// Stand-in for the platform's loading panel: a panel that shows a loading state until its content is there.
package com.intellij.ui.components

import com.intellij.openapi.Disposable
import java.awt.BorderLayout
import java.awt.Component
import java.awt.LayoutManager
import javax.swing.JPanel

open class JBLoadingPanel(layout: LayoutManager?, parent: Disposable) : JPanel(BorderLayout()) {
  val contentPanel: JPanel = JPanel(layout ?: BorderLayout())
  var isLoading: Boolean = false
    private set

  init {
    super.add(contentPanel, BorderLayout.CENTER)
  }

  fun setLoadingText(text: String?) {}
  fun startLoading() { isLoading = true }
  fun stopLoading() { isLoading = false }

  override fun add(comp: Component, constraints: Any?) = contentPanel.add(comp, constraints)
}
