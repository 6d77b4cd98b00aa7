// Stand-in for the platform's UI builder cells: one component in a row.
package com.intellij.ui.dsl.builder

import javax.swing.JComponent

interface Cell<out T : JComponent> {
  val component: T

  fun gap(rightGap: RightGap): Cell<T> = this
  fun align(align: Align): Cell<T> = this
  fun applyToComponent(task: T.() -> Unit): Cell<T> = also { component.task() }
  /** Calls [listener] whenever the component's value changes. */
  fun onChanged(listener: (T) -> Unit): Cell<T> = also { DslComponents.onChanged(component) { listener(component) } }
  /** Checks the component when the panel is validated on apply. */
  fun validationOnApply(validation: (T) -> com.intellij.openapi.ui.ValidationInfo?): Cell<T> =
    also { DslComponents.addValidation(component) { validation(component) } }
}
