/*
 * Creates a solution template controller whose content is random. It loads the installed
 * templates, suspends for two seconds and seeds the controller's model with a randomly built
 * solution. Each additional prompt rebuilds the model with that new prompt as its first question.
 * Answering a question rebuilds it from the original prompt, and the question and answer are not
 * read. Project entries keep installed template ids, which templateModels maps back to the full
 * templates.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.dataProviders.templateProviders

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.projectView.projectTemplates.riderNext.ProjectTemplateModel
import com.jetbrains.rider.projectView.projectTemplates.riderNext.QuestionModel
import com.jetbrains.rider.projectView.projectTemplates.riderNext.SolutionCreationController
import com.jetbrains.rider.projectView.projectTemplates.riderNext.SolutionTemplateController
import com.jetbrains.rider.projectView.projectTemplates.riderNext.SolutionTemplateModel
import java.nio.file.Path
import kotlin.random.Random
import kotlinx.coroutines.delay

class NextRandomProjectTemplateProvider(
    lifetime: Lifetime,
    project: Project?) : NextProjectTemplateProviderBase(lifetime, project)
{

    override suspend fun getTemplatesForPrompt(prompt: String): SolutionTemplateController {
        val installedTemplates = getAllTemplates()

        delay(2000)

        val controller = object : SolutionTemplateController
        {
            override val initialPrompt: String = prompt
            // Indexes the installed templates by id; if two templates share an id, associateBy
            // keeps the last one.
            override val templateModels: Map<String, RdProjectTemplate> = installedTemplates.associateBy { it.id }
            override val model: Property<SolutionTemplateModel?> = Property(null)
            override val loading: Property<Boolean> = Property(false)

            // The getter builds a new creation controller on every access, each reporting loading
            // true and status Loading.
            override val creationController: SolutionCreationController
                get() = object : SolutionCreationController
                {
                    override val loading: Property<Boolean>
                        get() = Property(true)
                    override val status: Property<String>
                        get() = Property("Loading")
                }

            override fun additionalPrompt(prompt: String)
            {
                // Here prompt is this method's parameter, which shadows the outer prompt, so the
                // new text becomes the first question.
                model.set(generateRandom(installedTemplates, prompt))
            }

            override fun answerQuestion(question: QuestionModel, answer: String)
            {
                // Here prompt is the one captured from getTemplatesForPrompt.
                model.set(generateRandom(installedTemplates, prompt))
            }

            override suspend fun createSolution(solutionDirectory: Path)
            {
            }
        }
        // Seeds the model before returning, so callers see a filled model at once rather than
        // null.
        controller.model.set(generateRandom(installedTemplates, prompt))
        return controller
    }

    /**
     * Picks a random installed template ten times, with repeats allowed, keeping its id and
     * description under a random ten-character name. If installedTemplates is empty, random()
     * throws NoSuchElementException.
     */
    private fun generateRandom(installedTemplates: List<RdProjectTemplate>, prompt: String): SolutionTemplateModel
    {
        val projectTemplates = mutableListOf<ProjectTemplateModel>()
        val questions = mutableListOf<QuestionModel>()

        for (i in 1..10)
        {
            val template = installedTemplates.random()
            val projectTemplate = ProjectTemplateModel(template.id, generateRandomString(10), template.description)
            projectTemplates.add(projectTemplate)
        }

        // The prompt becomes the first of five questions, with fixed answers 1, 2 and 3.
        questions.add(QuestionModel(prompt, listOf("1", "2", "3")))

        for (i in 1..4)
        {
            // Each question is 50 random characters plus a question mark, and it gets three
            // 10-character answers.
            val questionText = generateRandomString(50, true) + "?"
            val answerItems = mutableListOf<String>()
            for (j in 1..3)
            {
                val answerText: String = generateRandomString(10, true)
                answerItems.add(answerText)
            }

            questions.add(QuestionModel(questionText, answerItems))
        }

        val name = generateRandomString(10)

        return SolutionTemplateModel(name, null, projectTemplates, questions)
    }

    /**
     * Each character is drawn independently from A-Z, a-z and 0-9, with a space added to the pool
     * when withSpace is true.
     */
    private fun generateRandomString(length: Int, withSpace: Boolean = false): String {
        val random = Random
        var allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        if (withSpace)
            allowedChars = allowedChars + ' '
        return (1..length)
            .map { allowedChars.random(random) }
            .joinToString("")
    }
}
