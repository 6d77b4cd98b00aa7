/*
 * Drives template choice by exposing the initial prompt, the available templates keyed by string
 * and a reactive current model. It accepts extra prompts and question answers, and then
 * createSolution builds the solution in a given directory.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext

import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.RdProjectTemplate
import java.nio.file.Path

interface SolutionTemplateController {
  val initialPrompt: String
  val templateModels: Map<String, RdProjectTemplate>
  val model: Property<SolutionTemplateModel?>
  val loading: Property<Boolean>
  val creationController: SolutionCreationController

  fun additionalPrompt(prompt: String)

  fun answerQuestion(question: QuestionModel, answer: String)

  suspend fun createSolution(solutionDirectory: Path)
}
