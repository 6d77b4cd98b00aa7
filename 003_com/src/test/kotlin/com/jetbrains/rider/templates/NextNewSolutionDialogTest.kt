package com.jetbrains.rider.templates

import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.model.projectTemplatesModel
import com.jetbrains.rider.projectView.projectTemplates.riderNext.dataProviders.templateProviders.NextRandomProjectTemplateProvider
import com.jetbrains.rider.protocol.protocolHost
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File

/** 003B.J8 the prompt-driven New Solution dialog and the demo templates it is given. */
class NextNewSolutionDialogTest {
  @TempDir lateinit var folder: File

  private fun installedTemplates(folder: File) = ProjectManager.open(folder).also { project ->
    project.protocolHost.protocol.projectTemplatesModel.getAllTemplates.set { _, _ ->
      listOf(RdProjectTemplate("console", "Console App", "A console app", "console", "C#", listOf("Console")))
    }
  }

  @Test
  fun `a submitted prompt loads a model of the installed templates, and the dialog shows it`() {
    val project = installedTemplates(folder)
    System.setProperty("standin.newSolution.prompt", "Build an online store")
    val thrown = mutableListOf<Throwable>()
    val handler = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(thrown) { thrown.add(e) } }
    try {
      val result = Jobs.run(project, "newSolution:NextNewSolutionDialog")
      assertTrue(result.contains("submitted 'Build an online store'; the model it loaded: SolutionTemplateModel(") &&
                 result.contains("QuestionModel(question=Build an online store, options=[1, 2, 3])"), result)
      val solutionName = result.substringAfter("SolutionTemplateModel(solutionName=").substringBefore(",")
      val projectNames = Regex("ProjectTemplateModel\\(templateId=console, name=(\\w+),").findAll(result).map { it.groupValues[1] }.toList()
      assertEquals(10, projectNames.size, result)
      val shown = result.substringAfter("the dialog shows:")
      assertTrue(shown.contains(" | $solutionName | ") && projectNames.all { shown.contains("<$it>") }, result)
      assertTrue(shown.substringAfter("<${projectNames.last()}>").contains("<Build an online store> | [1] | [2] | [3]"), result)
      assertEquals(emptyList<Throwable>(), thrown)
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(handler)
      System.clearProperty("standin.newSolution.prompt")
    }
  }

  @Test
  fun `a prompt the provider fails on, as no template is installed, leaves the dialog in its error state`() {
    val project = ProjectManager.open(folder)
    project.protocolHost.protocol.projectTemplatesModel.getAllTemplates.set { _, _ -> emptyList() }
    System.setProperty("standin.newSolution.prompt", "Build an online store")
    try {
      val result = Jobs.run(project, "newSolution:NextNewSolutionDialog")
      assertTrue(result.contains("the model it loaded: none (the dialog is Error)"), result)
    } finally {
      System.clearProperty("standin.newSolution.prompt")
    }
  }

  @Test
  fun `the random provider answers with ten projects, the prompt as first question, and refines on a later prompt`() {
    val project = installedTemplates(folder)
    val lifetime = LifetimeDefinition()
    try {
      val controller = runBlocking { NextRandomProjectTemplateProvider(lifetime.lifetime, project).getTemplatesForPrompt("A calendar") }
      val model = controller.model.value!!
      assertEquals(10, model.projects.size)
      assertTrue(model.projects.all { it.description == "A console app" })
      assertEquals(listOf("A calendar") + List(4) { "" }, model.questions.mapIndexed { i, q -> if (i == 0) q.question else "" })
      controller.additionalPrompt("With reminders")
      assertEquals("With reminders", controller.model.value!!.questions.first().question)
    }
    finally {
      lifetime.terminate()
    }
  }
}
