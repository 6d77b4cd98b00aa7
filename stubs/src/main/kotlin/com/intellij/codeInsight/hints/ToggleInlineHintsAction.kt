// Stand-in for the platform's action that switches inlay hints on and off for the editor's language.
package com.intellij.codeInsight.hints

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction

class ToggleInlineHintsAction : ToggleAction() {
  override fun isSelected(e: AnActionEvent): Boolean = enabled
  override fun setSelected(e: AnActionEvent, state: Boolean) { enabled = state }

  companion object {
    /** Whether the platform's hints are on. */
    @Volatile var enabled: Boolean = true
  }
}
