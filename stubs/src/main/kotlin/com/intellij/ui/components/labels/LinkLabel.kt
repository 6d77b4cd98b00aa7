// Stand-in for the platform's link labels: a label that calls its listener with its data when clicked.
package com.intellij.ui.components.labels

import javax.swing.Icon
import javax.swing.JLabel

fun interface LinkListener<T> {
  fun linkSelected(source: LinkLabel<T>?, data: T?)
}

open class LinkLabel<T>(text: String?, icon: Icon?, private var listener: LinkListener<T>? = null) : JLabel(text, icon, LEADING) {
  private var data: T? = null

  fun setListener(listener: LinkListener<T>?, data: T?) {
    this.listener = listener
    this.data = data
  }

  /** Clicks the link. */
  fun doClick() = listener?.linkSelected(this, data)
}
