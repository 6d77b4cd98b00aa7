// Stand-in for the platform's split-editor action: the key that forbids splitting a file's tab.
package com.intellij.ide.actions

import com.intellij.openapi.util.Key

object SplitAction {
  @JvmField val FORBID_TAB_SPLIT: Key<Boolean> = Key.create("FORBID_TAB_SPLIT")
}
