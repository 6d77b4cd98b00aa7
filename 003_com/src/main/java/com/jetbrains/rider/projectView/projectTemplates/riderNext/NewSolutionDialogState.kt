/*
 * Lists the phases of the new-solution dialog. Loaded and ExpandingTemplate carry the controller
 * that drives their phase.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext

sealed interface NewSolutionDialogState {
  /**
   * A null predefinedPrompt means no prompt was supplied.
   */
  data class Initial(val predefinedPrompt: String? = null) : NewSolutionDialogState
  object Loading : NewSolutionDialogState
  data class Loaded(val controller: SolutionTemplateController) : NewSolutionDialogState
  data class ExpandingTemplate(val controller: SolutionCreationController) : NewSolutionDialogState
  object Error : NewSolutionDialogState
}
