/*
 * An action labelled "Generate" that passes the prompt text to onSubmit and then clears the field.
 * It is enabled and visible only when the dialog state is not Loading.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.components.mainContent

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogContext
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NewSolutionDialogState

class SubmitAction(
    private val editorTextField: PromptInputTextField,
    private val dialogContext: NewSolutionDialogContext,
    private val onSubmit: (String) -> Unit,
) : DumbAwareAction("Generate") {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        // Empty text does nothing, while whitespace-only text is still submitted. The field is
        // cleared after onSubmit returns, so the callback receives the full text first.
        if (editorTextField.text.isNotEmpty()) {
            onSubmit(editorTextField.text)
            editorTextField.text = ""
        }
    }

    override fun update(e: AnActionEvent) {
        val isGenerationInProgress = dialogContext.state.value is NewSolutionDialogState.Loading

        e.presentation.setEnabledAndVisible(!isGenerationInProgress)
    }
}
