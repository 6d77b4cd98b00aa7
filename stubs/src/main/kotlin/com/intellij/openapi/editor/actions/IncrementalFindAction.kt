// Stand-in for the platform's find-in-editor action: the key that turns it off for an editor.
package com.intellij.openapi.editor.actions

import com.intellij.openapi.util.Key

object IncrementalFindAction {
  @JvmField val SEARCH_DISABLED: Key<Boolean> = Key.create("EDITOR_SEARCH_DISABLED")
}
