// Stand-in for the platform's UI helpers: Swing look-and-feel values.
package com.intellij.util.ui

import java.awt.Color
import javax.swing.Icon
import javax.swing.UIManager

object UIUtil {
  @JvmStatic fun getInformationIcon(): Icon? = UIManager.getIcon("OptionPane.informationIcon")
  @JvmStatic fun getWarningIcon(): Icon? = UIManager.getIcon("OptionPane.warningIcon")
  @JvmStatic fun getErrorIcon(): Icon? = UIManager.getIcon("OptionPane.errorIcon")
  @JvmStatic fun getQuestionIcon(): Icon? = UIManager.getIcon("OptionPane.questionIcon")
  @JvmStatic fun getToolTipBackground(): Color = UIManager.getColor("ToolTip.background") ?: Color(0xF7F7F7)
  @JvmStatic fun getPanelBackground(): Color = UIManager.getColor("Panel.background") ?: Color(0xF2F2F2)
  @JvmStatic fun isUnderDarcula(): Boolean = false
  @JvmStatic fun getListBackground(): Color = UIManager.getColor("List.background") ?: Color.WHITE
  @JvmStatic fun getListBackground(isSelected: Boolean, hasFocus: Boolean): Color =
    if (isSelected) UIManager.getColor("List.selectionBackground") ?: Color(0x2675BF) else getListBackground()
  @JvmStatic fun getListForeground(isSelected: Boolean, hasFocus: Boolean): Color =
    (if (isSelected) UIManager.getColor("List.selectionForeground") else UIManager.getColor("List.foreground")) ?: Color.BLACK
  @JvmStatic fun getRootPane(c: java.awt.Component?): javax.swing.JRootPane? = javax.swing.SwingUtilities.getRootPane(c)
  @JvmStatic fun invokeLaterIfNeeded(runnable: Runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) runnable.run() else javax.swing.SwingUtilities.invokeLater(runnable)
  }
  @JvmStatic fun getListSelectionBackground(focused: Boolean): Color = getListBackground(true, focused)
  @JvmStatic fun getListSelectionForeground(focused: Boolean): Color = getListForeground(true, focused)
  @JvmStatic fun getListForeground(): Color = getListForeground(false, false)
  @JvmStatic fun getLabelDisabledForeground(): Color = UIManager.getColor("Label.disabledForeground") ?: Color.GRAY
  /** A CSS rule for the body font and colours, and the link colour. */
  @JvmStatic fun getCssFontDeclaration(font: java.awt.Font, fgColor: Color?, linkColor: Color?, liImg: String?): String {
    fun hex(c: Color) = String.format("#%02x%02x%02x", c.red, c.green, c.blue)
    val body = "body, div, td, p {font-family:${font.family}; font-size:${font.size}pt;${fgColor?.let { " color:${hex(it)};" } ?: ""}}"
    return "<style>$body${linkColor?.let { " a {color:${hex(it)};}" } ?: ""}</style>"
  }
  @JvmStatic fun invokeAndWaitIfNeeded(runnable: Runnable) {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) runnable.run() else javax.swing.SwingUtilities.invokeAndWait(runnable)
  }
  @JvmStatic fun setCursor(component: java.awt.Component, cursor: java.awt.Cursor?) { component.cursor = cursor }
  /** The colour with the alpha given. */
  @JvmStatic fun toAlpha(color: Color, alpha: Int): Color = Color(color.red, color.green, color.blue, alpha.coerceIn(0, 255))
  /** Lays the component and its children out now. */
  @JvmStatic fun layoutRecursively(component: java.awt.Component) {
    component.doLayout()
    if (component is java.awt.Container) component.components.forEach { layoutRecursively(it) }
  }
  /** The component tree under the root, to walk. */
  @JvmStatic fun uiTraverser(root: java.awt.Component?): ComponentTraverser = ComponentTraverser(root)

  /** Walks a component tree. */
  class ComponentTraverser(private val root: java.awt.Component?) {
    fun preOrderDfsTraversal(): com.intellij.util.containers.JBIterable<java.awt.Component> {
      fun walk(c: java.awt.Component): Sequence<java.awt.Component> = sequence {
        yield(c)
        if (c is java.awt.Container) for (child in c.components) yieldAll(walk(child))
      }
      return com.intellij.util.containers.JBIterable(root?.let { walk(it) } ?: emptySequence())
    }
  }
}
