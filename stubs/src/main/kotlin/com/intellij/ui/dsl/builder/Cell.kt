// Stand-in for the platform's UI builder cells: one component in a row.
package com.intellij.ui.dsl.builder

import javax.swing.JComponent

interface Cell<out T : JComponent> {
  val component: T

  fun gap(rightGap: RightGap): Cell<T> = this
  fun align(align: Align): Cell<T> = this
  fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }
  fun resizableColumn(): Cell<T> = this
  /** Shows the component's text in bold. */
  fun bold(): Cell<T> = applyToComponent { font = font.deriveFont(java.awt.Font.BOLD) }
  fun enabled(isEnabled: Boolean): Cell<T> = also { component.isEnabled = isEnabled }
  fun enabledIf(predicate: com.intellij.openapi.observable.properties.ObservableProperty<Boolean>): Cell<T> =
    also { enabled(predicate.get()); predicate.afterChange { enabled(it) } }
  fun visible(isVisible: Boolean): Cell<T> = also { component.isVisible = isVisible }
  fun visibleIf(predicate: com.intellij.openapi.observable.properties.ObservableProperty<Boolean>): Cell<T> =
    also { visible(predicate.get()); predicate.afterChange { visible(it) } }
  /** Calls [listener] whenever the component's value changes. */
  fun onChanged(listener: (T) -> Unit): Cell<T> = also { DslComponents.onChanged(component) { listener(component) } }
  /** Checks the component when the panel is validated on apply. */
  fun validationOnApply(validation: (T) -> com.intellij.openapi.ui.ValidationInfo?): Cell<T> =
    also { DslComponents.addValidation(component) { validation(component) } }
}

/** Keeps the label's text that of [property]. */
fun <T : javax.swing.JLabel> Cell<T>.bindText(property: com.intellij.openapi.observable.properties.ObservableProperty<String>): Cell<T> =
  applyToComponent { text = property.get(); property.afterChange { text = it } }

/** A cell whose content can be swapped: setting [component] replaces what it shows. */
class Placeholder internal constructor(private val holder: javax.swing.JPanel) {
  var component: JComponent? = null
    set(value) {
      field = value
      holder.removeAll()
      if (value != null) holder.add(value)
      holder.revalidate()
      holder.repaint()
    }

  fun align(align: Align): Placeholder = this
  fun resizableColumn(): Placeholder = this
}

enum class RowLayout { LABEL_ALIGNED }
enum class BottomGap { NONE, SMALL }

/** A toolbar-style button that performs [action]. */
fun Row.actionButton(action: com.intellij.openapi.actionSystem.AnAction, actionPlace: String = "ActionButton"): Cell<com.intellij.openapi.actionSystem.impl.ActionButton> =
  cell(com.intellij.openapi.actionSystem.impl.ActionButton(action, action.templatePresentation.clone(), actionPlace, java.awt.Dimension(22, 22)))
