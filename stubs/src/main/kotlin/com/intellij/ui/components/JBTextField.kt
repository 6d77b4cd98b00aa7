// Stand-in for the platform's text field: a Swing text field with a text shown while it is empty.
package com.intellij.ui.components

import com.intellij.util.ui.StatusText
import javax.swing.JTextField

open class JBTextField @JvmOverloads constructor(text: String? = null) : JTextField(text) {
  val emptyText: StatusText = StatusText()
}
