// Stand-in for the platform's main-toolbar widgets: combo buttons, split buttons and combo widgets (plain Swing components).
package com.intellij.openapi.wm.impl

import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.InputEvent
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.Icon
import javax.swing.JComponent

/** The state of a combo button: the listeners told when it is pressed. */
interface ToolbarComboButtonModel {
  fun addActionListener(listener: ActionListener)
  fun fireActionPerformed(e: ActionEvent)
}

open class DefaultToolbarComboButtonModel : ToolbarComboButtonModel {
  private val listeners = CopyOnWriteArrayList<ActionListener>()
  override fun addActionListener(listener: ActionListener) { listeners += listener }
  override fun fireActionPerformed(e: ActionEvent) = listeners.forEach { it.actionPerformed(e) }
}

open class ToolbarComboButton(val model: ToolbarComboButtonModel) : JComponent() {
  /** Presses the button. */
  fun click() = model.fireActionPerformed(ActionEvent(this, ActionEvent.ACTION_PERFORMED, "click"))
}

/** The state of a split button: listeners of its main part and of its arrow. */
interface ToolbarSplitButtonModel : ToolbarComboButtonModel {
  fun addExpandListener(listener: ActionListener)
  fun fireExpand(e: ActionEvent)
}

open class DefaultToolbarSplitButtonModel : DefaultToolbarComboButtonModel(), ToolbarSplitButtonModel {
  private val expandListeners = CopyOnWriteArrayList<ActionListener>()
  override fun addExpandListener(listener: ActionListener) { expandListeners += listener }
  override fun fireExpand(e: ActionEvent) = expandListeners.forEach { it.actionPerformed(e) }
}

/** A widget with text between icons; pressing it runs the press listeners, or expands it. */
abstract class ToolbarComboWidget : JComponent() {
  var text: String? = null
  var leftIcons: List<Icon> = emptyList()
  var rightIcons: List<Icon> = emptyList()
  var isExpandable: Boolean = true
  val pressListeners: MutableList<ActionListener> = CopyOnWriteArrayList()

  fun addPressListener(listener: ActionListener) { pressListeners += listener }

  abstract fun doExpand(e: InputEvent?)

  /** Presses the widget: its listeners run, and it expands when it is expandable. */
  fun press() {
    val event = ActionEvent(this, ActionEvent.ACTION_PERFORMED, "press")
    pressListeners.forEach { it.actionPerformed(event) }
    if (isExpandable) doExpand(null)
  }
}
