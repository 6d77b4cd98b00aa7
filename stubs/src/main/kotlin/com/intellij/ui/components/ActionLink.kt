// Stand-in for the platform's action link: a borderless button that looks like a link and runs its action.
package com.intellij.ui.components

import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JButton

open class ActionLink @JvmOverloads constructor(text: String? = null, listener: ActionListener? = null) : JButton(text) {

  init {
    isBorderPainted = false
    isContentAreaFilled = false
    listener?.let { addActionListener(it) }
  }
}
