// Stand-in for the platform's derived observable properties: values computed from others, and components bound to them.
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableProperty
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.text.JTextComponent

/** A property whose value is [transform] of this one's; it changes when this one does. */
fun <T, R> ObservableProperty<T>.transform(transform: (T) -> R): ObservableProperty<R> {
  val source = this
  return object : ObservableProperty<R> {
    override fun get(): R = transform(source.get())
    override fun afterChange(listener: (R) -> Unit) = source.afterChange { listener(transform(it)) }
  }
}

/** A property whose value is [operation] of the two values; it changes when either does. */
fun <T1, T2, R> operation(left: ObservableProperty<T1>, right: ObservableProperty<T2>, operation: (T1, T2) -> R): ObservableProperty<R> =
  object : ObservableProperty<R> {
    override fun get(): R = operation(left.get(), right.get())
    override fun afterChange(listener: (R) -> Unit) {
      left.afterChange { listener(get()) }
      right.afterChange { listener(get()) }
    }
  }

/** Shows the component only while [property] holds. */
fun <T : JComponent> T.bindVisible(property: ObservableProperty<Boolean>): T = apply {
  isVisible = property.get()
  property.afterChange { isVisible = it }
}

/** Keeps the label's text that of [property]. */
fun <T : JLabel> T.bind(property: ObservableProperty<String>): T = apply {
  text = property.get()
  property.afterChange { text = it }
}

/** Keeps the text component's text that of [property]. */
fun <T : JTextComponent> T.bind(property: ObservableProperty<String>): T = apply {
  text = property.get()
  property.afterChange { text = it }
}
