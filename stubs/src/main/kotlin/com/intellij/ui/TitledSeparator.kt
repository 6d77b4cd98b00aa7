// Stand-in for the platform's titled separator: a title label above a line.
package com.intellij.ui

import java.awt.BorderLayout
import java.awt.Font
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JSeparator

open class TitledSeparator(text: String? = null) : JPanel(BorderLayout()) {
  private val label = JLabel(text)

  var text: String?
    get() = label.text
    set(value) { label.text = value }

  var titleFont: Font
    get() = label.font
    set(value) { label.font = value }

  init {
    add(label, BorderLayout.WEST)
    add(JSeparator(), BorderLayout.CENTER)
  }
}
