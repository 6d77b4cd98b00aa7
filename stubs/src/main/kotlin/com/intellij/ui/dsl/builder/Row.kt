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
  fun bottomGap(bottomGap: BottomGap): Row = this
  fun resizableRow(): Row = this
  fun layout(rowLayout: RowLayout): Row = this
  /** Shows the row only while [predicate] holds. */
  fun visibleIf(predicate: com.intellij.openapi.observable.properties.ObservableProperty<Boolean>): Row = this
  fun button(text: String, actionListener: (java.awt.event.ActionEvent) -> Unit): Cell<javax.swing.JButton> =
    cell(javax.swing.JButton(text).also { b -> b.addActionListener { actionListener(it) } })
  /** Text that may hold HTML. */
  fun text(text: String): Cell<javax.swing.JEditorPane> =
    cell(javax.swing.JEditorPane("text/html", text).also { it.isEditable = false; it.isOpaque = false })
  /** A help icon whose tool tip is [description]. */
  fun contextHelp(description: String, title: String? = null): Cell<javax.swing.JLabel> =
    cell(javax.swing.JLabel("?").also { it.toolTipText = if (title == null) description else "$title: $description" })
  /** An empty cell whose content is set later. */
  fun placeholder(): Placeholder {
    val holder = javax.swing.JPanel(java.awt.BorderLayout()).also { it.isOpaque = false }
    cell(holder)
    return Placeholder(holder)
  }
}
