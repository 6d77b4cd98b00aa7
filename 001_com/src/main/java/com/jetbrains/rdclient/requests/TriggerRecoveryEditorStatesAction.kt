/*
 * Toggle action that reads and writes the triggerRecoveryEditorStates flag on the async request
 * executor of the current project's frontend app session.
 */
package com.jetbrains.rdclient.requests

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction
import com.jetbrains.rdclient.client.getFrontendProjectSessionOrNull

class TriggerRecoveryEditorStatesAction : DumbAwareToggleAction() {

  /**
   * Both update and the toggle methods run on the event dispatch thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

  override fun update(e: AnActionEvent) {
    super.update(e)
    // The action is disabled when there is no frontend session, or while a recovery is already in
    // progress.
    e.presentation.isEnabled = e.project?.getFrontendProjectSessionOrNull()?.appSession
      ?.let { !FrontendAsyncRequestExecutor.getInstance(it).recoveringInProgress } ?: false
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    // Without a session the toggle shows as unselected, and setSelected ignores the click.
    val appSession = e.project?.getFrontendProjectSessionOrNull()?.appSession ?: return false
    return FrontendAsyncRequestExecutor.getInstance(appSession).triggerRecoveryEditorStates
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val appSession = e.project?.getFrontendProjectSessionOrNull()?.appSession ?: return
    FrontendAsyncRequestExecutor.getInstance(appSession).triggerRecoveryEditorStates = state
  }
}
