package com.jetbrains.thinclient

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.RestartDialogImpl
import com.jetbrains.codeWithMe.model.pluginSyncModel
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.client.getProtocol
import com.jetbrains.thinclient.quickDoc.ThinClientDocumentationTarget
import com.jetbrains.thinclient.quickDoc.ThinClientEditorDocumentationTargetProvider
import com.jetbrains.thinclient.settings.RestartOnUiChangeManager
import com.jetbrains.thinclient.unattendedHost.controlCenter.PopupDetachListener
import com.jetbrains.thinclient.unattendedHost.controlCenter.StatusLabelUpdate
import com.jetbrains.thinclient.unattendedHost.controlCenter.UnattendedHostMenuLabelAction
import com.jetbrains.thinclient.unattendedHost.controlCenter.parts.DetachState
import com.jetbrains.thinclient.unattendedHost.controlCenter.ui.HostLabelDropdown
import com.jetbrains.thinclient.unattendedHost.controlCenter.ui.StatusLabel
import com.intellij.platform.backend.documentation.DocumentationResult
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.awt.Color
import java.awt.event.ComponentEvent
import javax.swing.JLabel
import javax.swing.JPanel

class ThinClientJobsTest {
  @TempDir lateinit var folder: java.io.File

  @Test
  fun `quick documentation comes from the backend's session for the editor`() {
    val project = ProjectManager.open(folder)
    val model = Solution.of(project).quickDocHostModel
    assertTrue(Jobs.run(project, "quickDoc:ThinClientEditorDocumentationTargetProvider").startsWith("no documentation"))

    model.startQuickDocSession.set { _, request -> QuickDocSession(QuickDocElementInfo("<b>doc at ${request.offset}</b>")) }
    assertEquals("<b>doc at 0</b>", Jobs.run(project, "quickDoc:ThinClientEditorDocumentationTargetProvider"))
  }

  @Test
  fun `documentation is empty when blank or its lifetime ended, and links resolve to the linked element`() {
    val project = ProjectManager.open(folder)
    val provider = ThinClientEditorDocumentationTargetProvider(project)
    val session = QuickDocSession(QuickDocElementInfo("  "))
    session.fetchInfoByLink.set { _, url -> QuickDocElementInfo("linked $url") }
    Solution.of(project).quickDocHostModel.startQuickDocSession.set { _, _ -> session }
    fun html(target: ThinClientDocumentationTarget) =
      ((target.computeDocumentation() as DocumentationResult.AsyncDocumentation).compute() as? DocumentationResult.Documentation)?.html

    assertNull(html(provider.documentationTarget(standin.QuickDocJob.editorId, 3)))
    val ended = LifetimeDefinition().also { it.terminate() }
    assertNull(html(ThinClientDocumentationTarget(provider, standin.QuickDocJob.editorId, 3, ended)))

    val link = runBlocking { provider.documentationTarget(standin.QuickDocJob.editorId, 3).resolveLink("psi_element://x") }
    val linked = (link as com.intellij.platform.backend.documentation.LinkResolveResult.ResolvedTarget).target as ThinClientDocumentationTarget
    assertEquals("linked psi_element://x", html(linked))
  }

  @Test
  fun `settings go through the controller, and a restart shows the dialog or restarts the backend as the user chose`() {
    val project = ProjectManager.open(folder)
    val manager = RestartOnUiChangeManager.getInstance()
    manager.setShowRestartDialog(true)
    val shown = RestartDialogImpl.shown
    val result = Jobs.run(project, "settingsController:FrontendSettingsController")
    assertTrue(result.startsWith("setting standin.job.setting read back as 'on'"), result)
    assertTrue(result.endsWith("the restart dialog was shown"), result)
    assertEquals(shown + 1, RestartDialogImpl.shown)

    manager.setShowRestartDialog(false)
    val asked = ArrayList<Boolean>()
    getFrontendAppSessionOrNull()!!.getProtocol().pluginSyncModel.restartBackend.advise(LifetimeDefinition()) { asked += it }
    assertTrue(Jobs.run(project, "settingsController:FrontendSettingsController").endsWith("a backend restart was requested"))
    assertEquals(listOf(true), asked)
    manager.setShowRestartDialog(true)
  }

  @Test
  fun `a project's settings controller keeps its values apart from the application's`() {
    val project = ProjectManager.open(folder)
    val app = com.intellij.platform.settings.DelegatedSettingsController::class.java.cast(
      standin.Instances.create(standin.Instances.loadClass("com.jetbrains.thinclient.settings.FrontendSettingsController")))
    val forProject = app.createChild(project)!!
    app.setItem("key", "app")
    forProject.setItem("key", "project")
    assertEquals("app", app.getItem<String>("key"))
    assertEquals("project", forProject.getItem<String>("key"))
  }

  @Test
  fun `the host widget shows the host's name and status and is offered only while there is a host`() {
    val project = ProjectManager.open(folder)
    UnattendedHostMenuLabelAction.setMenuLabelText(null)
    assertTrue(Jobs.run(project, "action:UnattendedHostMenuLabelAction").contains("not available"))
    UnattendedHostMenuLabelAction.setMenuLabelText("build-host")
    assertTrue(Jobs.run(project, "action:UnattendedHostMenuLabelAction").contains("performed"))

    val action = ActionManager.getInstance().getAction("UnattendedHostMenuLabelAction") as UnattendedHostMenuLabelAction
    val presentation = Presentation("build-host")
    val widget = action.createCustomComponent(presentation, "MainToolbar") as HostLabelDropdown
    presentation.putClientProperty(UnattendedHostMenuLabelAction.STATUS_KEY, StatusLabelUpdate("online", Color.GREEN))
    presentation.text = "other-host"
    val labels = widget.components.filterIsInstance<JLabel>()
    assertEquals("online", labels.filterIsInstance<StatusLabel>().single().text)
    assertTrue(labels.any { it.text == "other-host" })
  }

  @Test
  fun `the control-center popup closes when its owner moves, unless it is detached or there is no host`() {
    var cancelled = 0
    val popup = object : JBPopup {
      override val content = JPanel()
      override val isVisible = true
      override fun show(point: RelativePoint) {}
      override fun showUnderneathOf(component: java.awt.Component) {}
      override fun cancel() { cancelled++ }
    }
    val listener = PopupDetachListener(popup)
    val event = ComponentEvent(JPanel(), ComponentEvent.COMPONENT_MOVED)
    UnattendedHostMenuLabelAction.setMenuLabelText(null)
    listener.componentMoved(event)
    UnattendedHostMenuLabelAction.setMenuLabelText("build-host")
    DetachState.detached = true
    listener.componentResized(event)
    DetachState.detached = false
    listener.componentMoved(event)
    assertEquals(1, cancelled)
  }
}
