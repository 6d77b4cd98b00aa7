// Stand-in for the platform's label; a copyable label's text can be selected.
package com.intellij.ui.components

import javax.swing.Icon
import javax.swing.JLabel

open class JBLabel(text: String = "", icon: Icon? = null) : JLabel(text, icon, LEADING) {
  constructor(icon: Icon?) : this("", icon)

  var isCopyable: Boolean = false
}
