// Stand-in for the platform's label of runs of text with their own attributes.
package com.intellij.ui

import java.awt.Insets
import javax.swing.Icon
import javax.swing.JLabel

open class SimpleColoredComponent : JLabel() {
  private val fragments = ArrayList<Pair<String, SimpleTextAttributes>>()
  var ipad: Insets = Insets(1, 2, 1, 2)

  fun clear() {
    fragments.clear()
    text = ""
    icon = null
  }

  fun append(fragment: String) = append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES)

  fun append(fragment: String, attributes: SimpleTextAttributes) {
    fragments += fragment to attributes
    text = fragments.joinToString("") { it.first }
  }
}
