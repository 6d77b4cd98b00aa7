// Stand-in for the platform's keymaps: the shortcuts of each action id, per named keymap.
package com.intellij.openapi.keymap

import com.intellij.openapi.actionSystem.Shortcut

open class Keymap(val name: String) {
  private val shortcuts = java.util.concurrent.ConcurrentHashMap<String, MutableList<Shortcut>>()
  fun getShortcuts(actionId: String?): Array<Shortcut> = actionId?.let { shortcuts[it] }?.toTypedArray() ?: emptyArray()
  fun addShortcut(actionId: String, shortcut: Shortcut) { shortcuts.getOrPut(actionId) { java.util.concurrent.CopyOnWriteArrayList() } += shortcut }
  fun removeShortcut(actionId: String, shortcut: Shortcut) { shortcuts[actionId]?.remove(shortcut) }
}

open class KeymapManager {
  private val keymaps = java.util.concurrent.ConcurrentHashMap<String, Keymap>().also { it[DEFAULT_KEYMAP] = Keymap(DEFAULT_KEYMAP) }
  val activeKeymap: Keymap get() = keymaps.getValue(DEFAULT_KEYMAP)
  val allKeymaps: Array<Keymap> get() = keymaps.values.toTypedArray()
  fun getKeymap(name: String): Keymap? = keymaps[name]

  companion object {
    const val DEFAULT_KEYMAP = "\$default"
    private val manager = KeymapManager()
    @JvmStatic fun getInstance(): KeymapManager = manager
  }
}
