// Stand-in for the platform's keymap text helpers: shortcuts written as "Ctrl+Shift+A".
package com.intellij.openapi.keymap

import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Shortcut
import javax.swing.KeyStroke

object KeymapUtil {
  @JvmStatic fun getKeystrokeText(keyStroke: KeyStroke?): String {
    if (keyStroke == null) return ""
    val modifiers = java.awt.event.InputEvent.getModifiersExText(keyStroke.modifiers)
    val key = java.awt.event.KeyEvent.getKeyText(keyStroke.keyCode)
    return if (modifiers.isEmpty()) key else "$modifiers+$key"
  }

  @JvmStatic fun getShortcutText(shortcut: Shortcut): String = when (shortcut) {
    is KeyboardShortcut -> getKeystrokeText(shortcut.firstKeyStroke) + (shortcut.secondKeyStroke?.let { ", " + getKeystrokeText(it) } ?: "")
    else -> shortcut.toString()
  }

  /** The text of the first keyboard shortcut, else of the first shortcut; "" when there is none. */
  @JvmStatic fun getPreferredShortcutText(shortcuts: Array<out Shortcut>): String {
    val preferred = shortcuts.firstOrNull { it is KeyboardShortcut } ?: shortcuts.firstOrNull() ?: return ""
    return getShortcutText(preferred)
  }
}
