// Stand-in for the platform's split button action: a main action with a drop-down popup, shown as a toolbar split button.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.ui.popup.JBPopup
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

abstract class SplitButtonAction : AnAction(), CustomComponentAction {
  /** The popup the arrow part opens; null opens none. */
  abstract fun createPopup(event: AnActionEvent): JBPopup?

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent =
    ToolbarSplitButton().also { updateCustomComponent(it, presentation) }
}

/** The toolbar's split button: icons on its main part and an arrow part; the model hears both parts pressed. */
open class ToolbarSplitButton(val model: ToolbarSplitButtonModel = DefaultToolbarSplitButtonModel()) : JPanel(BorderLayout()) {
  private val main = JButton()
  private val arrow = JButton("\u25BE")
  var leftIcons: List<Icon> = emptyList()
    private set
  var hoverBackground: Color? = null
    private set

  init {
    add(main, BorderLayout.CENTER)
    add(arrow, BorderLayout.EAST)
    main.addActionListener { model.fireActionPerformed(it) }
    arrow.addActionListener { model.fireExpand(it) }
  }

  fun setLeftIcons(icons: List<Icon>) {
    leftIcons = icons
    main.icon = icons.firstOrNull()
  }

  fun setHoverBackground(color: Color) { hoverBackground = color }

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    main.isEnabled = enabled
    arrow.isEnabled = enabled
  }
}
