package com.jetbrains.thinclient

import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.backend.documentation.DocumentationResult
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.RdTextControlId
import com.jetbrains.rd.platform.codeWithMe.settings.RdSettingsController
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.quickDoc.ThinClientDocumentationTarget
import com.jetbrains.thinclient.quickDoc.ThinClientEditorDocumentationTargetProvider
import com.jetbrains.thinclient.settings.RestartOnUiChangeManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs

class ThinClientJobsTest {
  @TempDir lateinit var folder: java.io.File

  private fun <T> withProperties(vararg values: Pair<String, String>, block: () -> T): T {
    values.forEach { (k, v) -> System.setProperty(k, v) }
    try { return block() } finally { values.forEach { System.clearProperty(it.first) } }
  }

  @Test
  fun `quick documentation at the run's offset, and the page of a link the backend knows`() {
    val project = ProjectManager.open(folder)
    val job = "quickDoc:ThinClientEditorDocumentationTargetProvider"
    withProperties("standin.backend.quickDoc" to "<b>Foo</b>", "standin.quickDoc.offset" to "7",
                   "standin.backend.quickDoc.link" to "psi_element://Bar|<i>Bar</i>") {
      assertEquals("documentation at offset 7: <b>Foo</b>\nlink psi_element://Bar: <i>Bar</i>",
                   withProperties("standin.quickDoc.link" to "psi_element://Bar") { Jobs.run(project, job) })
      assertEquals("documentation at offset 7: <b>Foo</b>\nlink psi_element://Baz: no page",
                   withProperties("standin.quickDoc.link" to "psi_element://Baz") { Jobs.run(project, job) })
    }
  }

  @Test
  fun `documentation whose lifetime ended is empty`() {
    val project = ProjectManager.open(folder)
    val ended = LifetimeDefinition().also { it.terminate() }
    val target = ThinClientDocumentationTarget(ThinClientEditorDocumentationTargetProvider(project), RdTextControlId(RdDocumentId.Unknown(RdId(1)), 1), 3, ended)
    assertNull((target.computeDocumentation() as DocumentationResult.AsyncDocumentation).compute())
  }

  @Test
  fun `settings go through the controller, and a restart shows the dialog or restarts the backend as the user chose`() {
    val project = ProjectManager.open(folder)
    val job = "settingsController:FrontendSettingsController"
    try {
      assertEquals("setting theme read back as 'dark'\nsetting '=light' names no key: not set\nthe restart dialog was shown",
                   withProperties("standin.settings" to "theme=dark,=light", "standin.restartDialog" to "true") { Jobs.run(project, job) })
      assertEquals("the backend was asked to restart, asking its user first",
                   withProperties("standin.restartDialog" to "false") { Jobs.run(project, job) })
    } finally {
      RestartOnUiChangeManager.getInstance().setShowRestartDialog(true)
    }
  }

  @Test
  fun `the host widget shows the host's name and status, and its press opens the control center that closes when the window moves`() {
    val project = ProjectManager.open(folder)
    assertEquals("""
      action UnattendedHostMenuLabelAction shown as HostLabelDropdown in MainToolbar, labels: online | build-host
      pressed HostLabelDropdown: performed UnattendedHostMenuLabelAction
      control center open under HostLabelDropdown: build-host | online
      its window moved: the control center is closed""".trimIndent(),
      withProperties("standin.unattendedHost" to "build-host", "standin.unattendedHost.status" to "online:#00aa00") {
        Jobs.run(project, "action:UnattendedHostMenuLabelAction")
      })
  }

  @Test
  fun `a project's settings controller keeps its values apart from the application's`() {
    val project = ProjectManager.open(folder)
    val app = RdSettingsController::class.java.cast(
      standin.Instances.create(standin.Instances.loadClass("com.jetbrains.thinclient.settings.FrontendSettingsController")))
    val forProject = app.createProjectController(project)
    app.setItem("key", "app")
    forProject.setItem("key", "project")
    assertEquals("app", app.getItem<String>("key"))
    assertEquals("project", forProject.getItem<String>("key"))
  }
}
