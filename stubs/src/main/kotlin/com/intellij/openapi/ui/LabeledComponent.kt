// Stand-in for the platform's component with a label beside it.
package com.intellij.openapi.ui

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

open class LabeledComponent<Comp : JComponent> : JPanel(BorderLayout()) {
  val label: JLabel = JLabel()
  private var wrapped: Comp? = null

  init { add(label, BorderLayout.WEST) }

  var component: Comp
    get() = wrapped ?: error("no component")
    set(value) {
      wrapped?.let { remove(it) }
      wrapped = value
      add(value, BorderLayout.CENTER)
    }

  var text: String?
    get() = label.text
    set(value) { label.text = value }

  companion object {
    @JvmStatic fun <Comp : JComponent> create(component: Comp, text: String): LabeledComponent<Comp> =
      LabeledComponent<Comp>().also { it.component = component; it.text = text }
  }
}
