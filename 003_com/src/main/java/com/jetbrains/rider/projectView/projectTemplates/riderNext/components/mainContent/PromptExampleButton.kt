/*
 * A flat, rounded example button that writes its caption into the shared prompt field when
 * clicked. Its look comes from a MyBorder plus a background colour held in a client property.
 * Mouse events swap both between a resting pair and a brighter hover/pressed pair, and repaint
 * after each change.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.components.mainContent

import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil

import java.awt.event.ActionEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.JButton

internal class PromptExampleButton(text: String, private val promptTextField: PromptWithEditorTextField) : JButton(text) {
  init {
    // The listener uses the constructor text, so clicking replaces the whole prompt with the
    // caption instead of appending to it.
    addActionListener { fillPrompt(text, it) }
    isOpaque = false
    border = MyBorder(JBUI.scale(30),
                      JBColor(
                        0x359AF2,
                        0x3895E1
                      ))
    putClientProperty("JButton.backgroundColor", UIUtil.getPanelBackground())

    // One adapter is registered for both button events and motion events. Each state change builds
    // a new MyBorder, because a border's colour is fixed.
    val mouseListener = object : MouseAdapter() {
      override fun mouseEntered(e: MouseEvent) {
        border = MyBorder(JBUI.scale(30),
                          JBColor(
                            0x57DBFF,
                            0x51C5EA
                          ))
        putClientProperty("JButton.backgroundColor", JBUI.CurrentTheme.ActionButton.hoverBackground())
        repaint()
      }

      override fun mousePressed(e: MouseEvent?) {
        border = MyBorder(JBUI.scale(30),
                          JBColor(
                            0x57DBFF,
                            0x51C5EA
                          ))
        putClientProperty("JButton.backgroundColor", JBUI.CurrentTheme.ActionButton.pressedBackground())
        repaint()
      }

      // Release goes back to the hover background, not the resting one, since the pointer is still
      // over the button.
      override fun mouseReleased(e: MouseEvent?) {
        border = MyBorder(JBUI.scale(30),
                          JBColor(
                            0x57DBFF,
                            0x51C5EA
                          ))
        putClientProperty("JButton.backgroundColor", JBUI.CurrentTheme.ActionButton.hoverBackground())
        repaint()
      }

      // Restores exactly the resting border and background set in init.
      override fun mouseExited(e: MouseEvent) {
        border = MyBorder(JBUI.scale(30),
                          JBColor(
                            0x359AF2,
                            0x3895E1
                          ))
        putClientProperty("JButton.backgroundColor", UIUtil.getPanelBackground())
        repaint()
      }
    }
    addMouseMotionListener(mouseListener)
    addMouseListener(mouseListener)
  }

  private fun fillPrompt(s: String, actionEvent: ActionEvent) {
    promptTextField.editorTextField.text = s
  }
}
