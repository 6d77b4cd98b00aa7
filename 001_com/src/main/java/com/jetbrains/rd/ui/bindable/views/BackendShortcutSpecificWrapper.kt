package com.jetbrains.rd.ui.bindable.views

import com.intellij.openapi.actionSystem.ActionWithDelegate
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * A backend action registered for a shortcut of one component: it stands for the action and always
 * asks the backend which action the shortcut runs.
 */
class BackendShortcutSpecificWrapper(override val delegate: AnAction) : AnAction(delegate.templatePresentation.text), ActionWithDelegate<AnAction> {
  override fun update(e: AnActionEvent) = delegate.update(e)
  override fun actionPerformed(e: AnActionEvent) = delegate.actionPerformed(e)
}
