package com.jetbrains.rider.templates

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.model.projectTemplatesModel
import com.jetbrains.rider.projectView.projectTemplates.riderNext.NextNewSolutionDialog
import com.jetbrains.rider.projectView.projectTemplates.riderNext.components.mainContent.PromptWithEditorTextField
import com.jetbrains.rider.projectView.projectTemplates.riderNext.dataProviders.templateProviders.NextRandomProjectTemplateProvider
import com.jetbrains.rider.protocol.protocolHost
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Container
import java.io.File
import javax.swing.SwingUtilities

/** 003B.J8 the prompt-driven New Solution dialog and the demo templates it is given. */
class NextNewSolutionDialogTest {
  @TempDir lateinit var folder: File

  private fun installedTemplates(folder: File) = ProjectManager.open(folder).also { project ->
    project.protocolHost.protocol.projectTemplatesModel.getAllTemplates.set { _, _ ->
      listOf(RdProjectTemplate("console", "Console App", "A console app", "console", "C#", listOf("Console")))
    }
  }

  private fun Container.prompts(): List<PromptWithEditorTextField> =
    components.flatMap { if (it is PromptWithEditorTextField) listOf(it) else (it as? Container)?.prompts().orEmpty() }

  private fun PromptWithEditorTextField.submitShown(): Boolean {
    val event = AnActionEvent(DataContext.EMPTY_CONTEXT, submitAction.templatePresentation.clone(), "test")
    submitAction.update(event)
    return event.presentation.isEnabledAndVisible
  }

  @Test
  fun `a submitted prompt clears the field and hides Generate until its templates are loaded`() {
    val project = installedTemplates(folder)
    val lifetime = LifetimeDefinition()
    lateinit var prompt: PromptWithEditorTextField
    SwingUtilities.invokeAndWait {
      val dialog = NextNewSolutionDialog(lifetime.lifetime, project)
      prompt = dialog.contentPanel.prompts().single()
    }
    try {
      SwingUtilities.invokeAndWait {
        prompt.editorTextField.text = "Build an online store"
        prompt.submitAction.actionPerformed(AnActionEvent(DataContext.EMPTY_CONTEXT, prompt.submitAction.templatePresentation.clone(), "test"))
        assertEquals("", prompt.editorTextField.text)
        assertFalse(prompt.submitShown())
      }
      val deadline = System.currentTimeMillis() + 15_000
      while (!prompt.submitShown() && System.currentTimeMillis() < deadline) Thread.sleep(50)
      assertTrue(prompt.submitShown())
    }
    finally {
      lifetime.terminate()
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
