// Stand-in for the platform's text field with a browse button: the text field and a button beside it.
package com.intellij.openapi.ui

import com.intellij.ui.components.JBTextField
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTextField

open class TextFieldWithBrowseButton : JPanel(BorderLayout()) {
  val textField: JTextField = JBTextField()
  val button = JButton("...")

  init {
    add(textField, BorderLayout.CENTER)
    add(button, BorderLayout.EAST)
  }

  var text: String
    get() = textField.text
    set(value) { textField.text = value }
}
