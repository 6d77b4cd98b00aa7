// Stand-in for the platform's keymaps: the shortcuts of each action id, per named keymap.
package com.intellij.openapi.keymap

import com.intellij.openapi.actionSystem.KeyboardShortcut
import com.intellij.openapi.actionSystem.Shortcut
import javax.swing.KeyStroke

open class Keymap(val name: String) {
  /** The shortcuts of each action id, in the order the actions were bound. */
  private val shortcuts = java.util.Collections.synchronizedMap(LinkedHashMap<String, MutableList<Shortcut>>())
  fun getShortcuts(actionId: String?): Array<Shortcut> = actionId?.let { shortcuts[it] }?.toTypedArray() ?: emptyArray()
  fun addShortcut(actionId: String, shortcut: Shortcut) { shortcuts.getOrPut(actionId) { java.util.concurrent.CopyOnWriteArrayList() } += shortcut }
  fun removeShortcut(actionId: String, shortcut: Shortcut) { shortcuts[actionId]?.remove(shortcut) }
  /** The ids of the actions bound to the shortcut, in the order they were bound. */
  fun getActionIds(shortcut: Shortcut): Array<String> = synchronized(shortcuts) { shortcuts.filterValues { shortcut in it }.keys.toTypedArray() }
}

open class KeymapManager {
  private val keymaps = java.util.concurrent.ConcurrentHashMap<String, Keymap>().also { it[DEFAULT_KEYMAP] = Keymap(DEFAULT_KEYMAP) }

  val activeKeymap: Keymap get() = keymaps.getValue(DEFAULT_KEYMAP)
  val allKeymaps: Array<Keymap> get() = keymaps.values.toTypedArray()
  fun getKeymap(name: String): Keymap? = keymaps[name]

  init {
    // The platform's own keys for the basic editor actions that this host has.
    for ((id, key) in listOf("EditorEnter" to "ENTER", "EditorTab" to "TAB", "EditorBackSpace" to "BACK_SPACE", "EditorDelete" to "DELETE")) {
      activeKeymap.addShortcut(id, KeyboardShortcut(KeyStroke.getKeyStroke(key), null))
    }
  }

  companion object {
    const val DEFAULT_KEYMAP = "\$default"
    private val manager = KeymapManager()
    @JvmStatic fun getInstance(): KeymapManager = manager
  }
}
