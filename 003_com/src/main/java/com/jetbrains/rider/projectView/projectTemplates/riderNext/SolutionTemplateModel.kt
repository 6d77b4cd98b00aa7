/*
 * Immutable value bundling a solution name, error message, project templates and questions.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext

data class SolutionTemplateModel(
    val solutionName: String?,
    val errorMessage: String?,
    val projects: List<ProjectTemplateModel>,
    val questions: List<QuestionModel>,
)
