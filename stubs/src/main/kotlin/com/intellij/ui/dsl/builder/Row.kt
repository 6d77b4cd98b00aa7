// Stand-in for the platform's UI builder rows: the cells a row holds, each wrapping a component.
package com.intellij.ui.dsl.builder

import javax.swing.JComponent

interface Row {
  /** Adds the component to the row in a new cell. */
  fun <T : JComponent> cell(component: T): Cell<T>

  fun label(text: String): Cell<javax.swing.JLabel> = cell(javax.swing.JLabel(text))
  fun comment(text: String): Cell<javax.swing.JLabel> = cell(javax.swing.JLabel(text))
  fun icon(icon: javax.swing.Icon): Cell<javax.swing.JLabel> = cell(javax.swing.JLabel(icon))
  /** A radio button that stands for [value] in the buttons group around it. */
  fun radioButton(text: String, value: Any? = null): Cell<javax.swing.JRadioButton> =
    cell(javax.swing.JRadioButton(text).also { it.putClientProperty(DslComponents.RADIO_VALUE, value) })
  fun textFieldWithBrowseButton(browseDialogTitle: String? = null): Cell<com.intellij.openapi.ui.TextFieldWithBrowseButton> =
    cell(com.intellij.openapi.ui.TextFieldWithBrowseButton())
  fun <T> comboBox(items: Collection<T>): Cell<javax.swing.JComboBox<T>> =
    cell(javax.swing.JComboBox(java.util.Vector(items)))
  fun link(text: String, action: (java.awt.event.ActionEvent) -> Unit): Cell<com.intellij.ui.components.ActionLink> =
    cell(com.intellij.ui.components.ActionLink(text) { action(it) })
  fun topGap(topGap: TopGap): Row = this
}
