// Stand-in for the platform's empty-state text of a component: a main text and secondary texts, the links among them clickable.
package com.intellij.util.ui

import com.intellij.ui.SimpleTextAttributes
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

interface ComponentWithEmptyText {
  val emptyText: StatusText
}

open class StatusText {
  class Fragment(val text: String, val attributes: SimpleTextAttributes, val listener: ActionListener?)

  private var mainText: String = ""
  var text: String
    get() = mainText
    @JvmName("assignText") set(value) { setText(value) }
  var isCenterAlignText: Boolean = true
  val secondaryFragments = ArrayList<Fragment>()

  fun setText(text: String): StatusText = apply {
    mainText = text
    secondaryFragments.clear()
  }

  fun setText(text: String, attributes: SimpleTextAttributes): StatusText = setText(text)

  fun appendSecondaryText(text: String, attributes: SimpleTextAttributes, listener: ActionListener?): StatusText = apply {
    secondaryFragments += Fragment(text, attributes, listener)
  }

  fun clear(): StatusText = setText("")

  /** The line of secondary texts. */
  inner class SecondaryComponent {
    fun clear() { secondaryFragments.clear() }
  }
  val secondaryComponent: SecondaryComponent get() = SecondaryComponent()

  /** Clicks the secondary text with this text, as the user does. */
  fun click(text: String) {
    secondaryFragments.firstOrNull { it.text == text }?.listener?.actionPerformed(ActionEvent(this, ActionEvent.ACTION_PERFORMED, text))
  }

  override fun toString(): String = (listOf(text) + secondaryFragments.map { it.text }).joinToString(" ")
}
