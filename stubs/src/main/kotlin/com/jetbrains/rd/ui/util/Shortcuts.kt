// Stand-in for the protocol platform's conversion of shortcut models.
package com.jetbrains.rd.ui.util

import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.MouseShortcut
import com.intellij.openapi.actionSystem.ShortcutSet
import com.jetbrains.rd.ide.model.KeyStrokeModel
import com.jetbrains.rd.ide.model.KeyboardShortcutModel
import com.jetbrains.rd.ide.model.MouseShortcutModel
import com.jetbrains.rd.ide.model.ShortcutModel
import java.awt.event.KeyEvent
import javax.swing.KeyStroke

private fun KeyStrokeModel.toKeyStroke(): KeyStroke =
  if (keyChar == KeyEvent.CHAR_UNDEFINED) KeyStroke.getKeyStroke(keyCode, modifiers, onKeyRelease) else KeyStroke.getKeyStroke(keyChar, modifiers)

/** The shortcut set of the model; null when there is no model or it is of a kind this side cannot use. */
fun ShortcutModel?.getShortcutSet(): ShortcutSet? = when (this) {
  is KeyboardShortcutModel -> CustomShortcutSet(KeyboardShortcut(firstKeyStroke.toKeyStroke(), secondKeyStroke?.toKeyStroke()))
  is MouseShortcutModel -> CustomShortcutSet(MouseShortcut(button, modifiers, clickCount))
  else -> null
}
