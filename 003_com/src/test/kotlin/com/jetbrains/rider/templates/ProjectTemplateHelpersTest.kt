package com.jetbrains.rider.templates

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rider.model.RdExpandProjectTemplateCommand
import com.jetbrains.rider.model.RdExpandProjectTemplateInfo
import com.jetbrains.rider.model.RdExpandProjectTemplateParameters
import com.jetbrains.rider.model.RdExpandProjectTemplateResult
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.model.RdProjectTemplateSdk
import com.jetbrains.rider.model.RdProjectTemplateSession
import com.jetbrains.rider.model.projectTemplatesModel
import com.jetbrains.rider.projectView.projectTemplates.NewProjectDialogContext
import com.jetbrains.rider.projectView.projectTemplates.ProjectTemplatesSharedModel
import com.jetbrains.rider.projectView.projectTemplates.StatusMessageType
import com.jetbrains.rider.projectView.projectTemplates.TemplatesInstallService
import com.jetbrains.rider.projectView.projectTemplates.generators.AspireProjectTemplateGenerator
import com.jetbrains.rider.projectView.projectTemplates.utils.ProjectTemplatesExpanderUtils
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** 003B.J7 the helpers of the New Solution dialog: expanding a template, and offering the Aspire templates while they are missing. */
class ProjectTemplateHelpersTest {
  @TempDir lateinit var folder: File

  @Test
  fun `an expanded template gets the code style's line breaks and a path back to the solution`() {
    val project = ProjectManager.open(folder)
    CodeStyle.getSettings(project).LINE_SEPARATOR = "\n"
    val session = RdProjectTemplateSession(Protocol("templates"))
    val commands = ArrayList<RdExpandProjectTemplateCommand>()
    session.expandProjectTemplate.set { _, command ->
      commands += command
      val readme = File(command.projectDirectory, "README.txt").apply { parentFile.mkdirs(); writeText("a\r\nb\r\n") }
      RdExpandProjectTemplateResult(null, RdExpandProjectTemplateInfo(listOf(readme.path), RdExpandProjectTemplateParameters(true)))
    }
    val solutionDir = folder.resolve("Shop")
    val projectDir = solutionDir.resolve("Shop.Web")
    for (many in listOf(false, true)) runBlocking {
      ProjectTemplatesExpanderUtils.expandProjectTemplate(session, project, "web", RdProjectTemplateSdk("net8.0", "8.0"), "Shop.Web",
                                                          projectDir, solutionDir, mapOf("auth" to "none"), many)
    }
    assertEquals(listOf("..\\", "..\\..\\"), commands.map { it.solutionRelativePath })
    assertEquals("auth" to "none", commands[0].parameters.single().let { it.key to it.value })
    assertEquals("a\nb\n", projectDir.resolve("README.txt").readText())
  }

  @Test
  fun `the Aspire install row shows while no Aspire template is installed`() {
    val lifetime = LifetimeDefinition()
    val context = NewProjectDialogContext(null)
    context.protocolHost.protocol.projectTemplatesModel.getCliPath.set { _, _ -> "/usr/bin/dotnet" }
    val templates = OptProperty<Set<RdProjectTemplate>>()
    val generator = AspireProjectTemplateGenerator(lifetime.lifetime, context, ProjectTemplatesSharedModel(), templates)
    try {
      assertTrue(context.statusMessages.any { it.type == StatusMessageType.WorkloadNotInstalled })

      val starter = RdProjectTemplate("aspire-starter", ".NET Aspire Starter App", "An Aspire app", "aspire-starter", "C#", listOf("Common", ".NET Aspire"))
      templates.set(setOf(starter, RdProjectTemplate("console", "Console App", "A console app", "console", "C#", listOf("Console"))))
      assertFalse(context.statusMessages.any { it.type == StatusMessageType.WorkloadNotInstalled })
      assertEquals(listOf(starter), generator.tryGetAcceptableTemplates())
      assertEquals("Starter App", generator.getType(starter))

      // While the template package installs, the message stays away even when the templates go.
      TemplatesInstallService.getInstance().startInstallation("Aspire.ProjectTemplates")
      templates.set(emptySet())
      assertFalse(context.statusMessages.any { it.type == StatusMessageType.WorkloadNotInstalled })
    }
    finally {
      lifetime.terminate()
    }
    assertEquals(null, TemplatesInstallService.getInstance().currentlyInstalling.get())
  }
}
