// Stand-in for the platform's keys of registered inspections.
package com.intellij.codeInsight.daemon

import java.util.concurrent.ConcurrentHashMap

class HighlightDisplayKey private constructor(val id: String) {
  override fun toString(): String = id

  companion object {
    private val keys = ConcurrentHashMap<String, HighlightDisplayKey>()

    /** Registers an inspection by its id (the host does this for each inspection it loads). */
    @JvmStatic fun register(id: String): HighlightDisplayKey = keys.getOrPut(id) { HighlightDisplayKey(id) }

    /** The key of a registered inspection, or null. */
    @JvmStatic fun findById(id: String): HighlightDisplayKey? = keys[id]
  }
}
