package com.jetbrains.dpa

import com.intellij.icons.AllIcons
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.StatusBarImpl
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rider.model.CollectorMode
import com.jetbrains.rider.model.DpaStatusBarInfo
import com.jetbrains.rider.model.IssueNotificationData
import com.jetbrains.rider.model.MessageData
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.model.DpaCancelReason
import com.jetbrains.rider.model.DpaCancelledInfo
import com.jetbrains.rider.model.RunType
import com.jetbrains.rider.projectView.solution
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrowsExactly
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File
import javax.swing.SwingUtilities
import com.jetbrains.rider.model.DpaStatistics as DpaStatisticsModel

class DpaJobsTest {
  @TempDir lateinit var folder: File

  @Test
  fun `DPA stays off without its bundled core library`() {
    assertEquals(1, Registry.intValue(DpaAvailabilityService.INTEGRATION_LEVEL_KEY))
    assertEquals(IntegrationLevel.Disabled, DpaAvailabilityService.availability)
    val project = ProjectManager.open(folder)
    assertEquals("Dpa is not available", assertThrowsExactly(Exception::class.java) { DpaAvailabilityService.getInstance(project) }.message)
    assertTrue(Jobs.run(project, "dpa:availability").contains("bundled core library: not found"))
  }

  @Test
  fun `the monitoring settings page is offered without DPA`() {
    assertEquals("settings page MonitoringPageId 'Monitoring' opened: JPanel", Jobs.run(ProjectManager.open(folder), "configurable:MonitoringPageId"))
  }

  @Test
  fun `backend signals reach the frontend once the solution opens`() {
    val project = ProjectManager.open(folder)
    val listener = SolutionExtListener.EP_NAME.extensionList.filterIsInstance<DpaHost.ProtocolListener>().single()
    SolutionExtListener.notifyOnOpen(project, listener)
    val model = project.solution.dpaModel
    assertNotNull(model.statistics.valueOrNull)
    assertNotNull(model.toggleSoftWrapIcon.valueOrNull)
    assertEquals(CollectorMode.InProcess, model.collectorMode.valueOrNull)

    SwingUtilities.invokeAndWait { model.showMessage.fire(MessageData("DPA", "profiler attached")) }
    assertTrue(Messages.shown.contains("DPA: profiler attached"))

    var requested: Boolean? = null
    model.setEnabled.advise(project.lifetime) { requested = it }
    val host = DpaHost.getInstance(project)
    assertFalse(host.enabled)
    host.enabled = true
    assertEquals(true, requested)
    assertTrue(host.enabled)
  }

  @Test
  fun `the backend's request to activate a DPA tab selects it in the tool window the backend registered`() {
    val project = ProjectManager.open(folder)
    SolutionExtListener.notifyOnOpen(project, SolutionExtListener.EP_NAME.extensionList.filterIsInstance<DpaHost.ProtocolListener>().single())
    System.setProperty("standin.dpa.tab", "Sql")
    try {
      val result = Jobs.run(project, "dpaBackend:activateToolWindow")
      assertTrue(result.contains("tool window 'Dynamic Program Analysis': visible=true, split=false, tabs: MemoryAllocations, Sql, Asp, selected: Sql"), result)
    } finally {
      System.clearProperty("standin.dpa.tab")
    }
    assertEquals(true, project.solution.dpaModel.isToolWindowVisible.value)
  }

  @Test
  fun `status bar widget is offered only with DPA and follows the backend's state`() {
    val project = ProjectManager.open(folder)
    assertTrue(Jobs.run(project, "statusBarWidget:DPA").contains("not available"))

    val model = project.solution.dpaModel
    val widget = DpaStatusWidget(project, model)
    val statusBar = StatusBarImpl(project)
    statusBar.addWidget(widget)
    SwingUtilities.invokeAndWait { model.statusBarInfo.set(DpaStatusBarInfo("2 issues found", listOf(AllIcons.General.Warning.toModel()))) }
    assertEquals("2 issues found", widget.getTooltipText())
    assertSame(AllIcons.General.Warning, widget.getIcon())
    assertEquals(1, statusBar.updates[DpaStatusWidget.id])
  }

  @Test
  fun `issues notification names the issue kinds and opens their tab`() {
    val project = ProjectManager.open(folder)
    val model = project.solution.dpaModel
    val statistics = DpaStatisticsModel()
    SwingUtilities.invokeAndWait { model.statistics.set(statistics) }
    var shown = 0
    statistics.issuesNotificationShown.advise(project.lifetime) { shown++ }
    val dpaWindow = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowFactory.TOOL_WINDOW_ID)!!

    Notificator.showIssuesNotification(project, IssueNotificationData(allocations = true, sql = false, asp = true))
    val notification = Notifications.Bus.shown.last()
    assertEquals("DPA.Issues", notification.groupId)
    assertTrue(notification.content.contains("memory allocation and ASP.NET"), notification.content)
    assertEquals(1, shown)

    SwingUtilities.invokeAndWait {
      dpaWindow.show()
      dpaWindow.contentManager.setSelectedContent(dpaWindow.contentManager.contents.last())
    }
    notification.actions.first().actionPerformed(AnActionEvent(Jobs.dataContext(project), Presentation(), "notification"))
    assertEquals("MemoryAllocations", dpaWindow.contentManager.selectedContent?.displayName)
  }

  @Test
  fun `a notification without issue kinds still shows, and the ETW notice offers install and run`() {
    val project = ProjectManager.open(folder)
    Notificator.showIssuesNotification(project, IssueNotificationData(allocations = false, sql = false, asp = false))
    assertTrue(Notifications.Bus.shown.last().content.contains("found  issues"))

    var runRequested = false
    project.solution.dpaModel.runEtwService.advise(project.lifetime) { runRequested = true }
    Notificator.showNoEtwHostNotification(project)
    val etw = Notifications.Bus.shown.last()
    assertEquals(listOf("Learn more", "Install", "Run"), etw.actions.map { it.templatePresentation.text })
    etw.actions[2].actionPerformed(AnActionEvent(Jobs.dataContext(project), Presentation(), "notification"))
    assertTrue(runRequested)
  }

  @Test
  fun `installing the ETW host fails off Windows, and nothing is reported installed`() {
    val project = ProjectManager.open(folder)
    var installed = false
    project.solution.dpaModel.etwServiceInstalled.advise(project.lifetime) { installed = true }
    val job = EtwHostInstaller.getInstance(project).installEtwUnderUAC()
    var failure: Throwable? = null
    job.invokeOnCompletion { failure = it }
    runBlocking { job.join() }
    assertNotNull(failure)
    assertFalse(installed)
  }

  @Test
  fun `run and debug command lines are left alone while DPA is off, and the backend hears why`() {
    val project = ProjectManager.open(folder)
    SolutionExtListener.notifyOnOpen(project, SolutionExtListener.EP_NAME.extensionList.filterIsInstance<DpaHost.ProtocolListener>().single())
    val result = Jobs.run(project, "patchCommandLine:DpaExtension")
    assertTrue(result.contains("debug: 'dotnet App.dll' (unchanged)"), result)
    assertTrue(result.contains("backend told: ${DpaCancelledInfo(RunType.Debug, DpaCancelReason.DpaDisabled)}"), result)
  }

  @Test
  fun `a stack trace the backend sends opens beside the others in a split tool window`() {
    val project = ProjectManager.open(folder)
    SolutionExtListener.notifyOnOpen(project, SolutionExtListener.EP_NAME.extensionList.filterIsInstance<DpaHost.ProtocolListener>().single())
    File(folder, "stacktrace.txt").writeText("at App.Main()")
    val result = Jobs.run(project, "dpaBackend:showStacktrace")
    assertTrue(result.contains("visible=true, split=true, tabs: ${DpaBundle.message("dpa.stacktrace.presenter.issue")}"), result)
  }
}
