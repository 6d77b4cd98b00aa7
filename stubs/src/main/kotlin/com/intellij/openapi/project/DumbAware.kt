// Stand-in for the platform's dumb-mode markers.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.ToggleAction

interface DumbAware

/** Something that may or may not work while indexes are built. */
interface PossiblyDumbAware {
  fun isDumbAware(): Boolean = false
}

abstract class DumbAwareAction : AnAction, DumbAware {
  constructor() : super()
  constructor(text: String?) : super(text)
  constructor(text: String?, description: String?, icon: javax.swing.Icon?) : super(text, description, icon)
  constructor(text: java.util.function.Supplier<String>, description: java.util.function.Supplier<String>, icon: javax.swing.Icon?) : super(text, description, icon)

  companion object {
    /** An action that runs [actionPerformed]. */
    @JvmStatic fun create(actionPerformed: (com.intellij.openapi.actionSystem.AnActionEvent) -> Unit): DumbAwareAction = object : DumbAwareAction() {
      override fun actionPerformed(e: com.intellij.openapi.actionSystem.AnActionEvent) = actionPerformed(e)
    }
  }
}

abstract class DumbAwareToggleAction : ToggleAction, DumbAware {
  constructor() : super()
  constructor(text: String?) : super(text)
}
