/*
 * An action that calls onStop and is shown and enabled only while the dialog state is Loading. It
 * is the counterpart of SubmitAction, which uses the opposite condition. The init block reuses the
 * shortcut set of the action registered under the id "Stop". It binds that set to the prompt
 * field, so the shortcut fires while that field has focus. update reads the dialog state on a
 * background thread, as getActionUpdateThread requests.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.components.mainContent

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogContext
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState

class StopAction(
    private val editorTextField: PromptInputTextField,
    private val dialogContext: NewSolutionDialogContext,
    private val onStop: () -> Unit,
) : DumbAwareAction(
    { getActionText() },
    { getActionDescription() },
    AllIcons.Run.Stop
) {
    companion object {
        private fun getActionText(): String = "Stop"
        private fun getActionDescription(): String = "Stop"
    }

    init {
        val manager = ActionManager.getInstance()
        val shortcutSet = manager.getAction("Stop").getShortcutSet()
        this.registerCustomShortcutSet(shortcutSet, editorTextField)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        onStop()
    }

    override fun update(e: AnActionEvent) {
        // Both enabled and visible track Loading, so the button disappears once generation ends.
        val isGenerationInProgress = dialogContext.state.value is NewSolutionDialogState.Loading
        e.presentation.setEnabledAndVisible(isGenerationInProgress)
    }
}
