package com.jetbrains.dpa.monitoring

import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.MapDataSink
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.ContentFactory
import com.intellij.util.ui.ComponentWithEmptyText
import com.jetbrains.dpa.monitoring.actions.SESSION_IS_MEMORY_PROFILING_AVAILABLE
import com.jetbrains.dpa.monitoring.actions.SESSION_IS_STACK_TRACE_COLLECTING_AVAILABLE
import com.jetbrains.dpa.monitoring.actions.SESSION_IS_TIMELINE_PROFILING_AVAILABLE
import com.jetbrains.dpa.monitoring.actions.SESSION_PROCESS_ID
import com.jetbrains.dpa.monitoring.listeners.MonitoringProcessTerminationListener
import com.jetbrains.dpa.monitoring.services.SessionsController
import com.jetbrains.dpa.monitoring.sessions.Session
import com.jetbrains.dpa.monitoring.view.SessionToolWindowPanel
import com.jetbrains.rider.model.MonitoringStartMode
import com.jetbrains.rider.model.ProtocolDotNetSession
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.solution
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.jetbrains.concurrency.AsyncPromise
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File
import javax.swing.JPanel
import javax.swing.SwingUtilities

class MonitoringJobsTest {
  @TempDir lateinit var folder: File
  private val processes = ArrayList<Process>()

  @AfterEach
  fun stopProcesses() = processes.forEach { it.destroyForcibly() }

  private fun startProcess(): OSProcessHandler {
    val process = ProcessBuilder("sleep", "30").start().also { processes += it }
    return OSProcessHandler(process, "sleep 30")
  }

  private fun flushEdt() = repeat(3) { SwingUtilities.invokeAndWait {} }

  private fun context(project: Project, vararg data: Pair<String, Any?>): DataContext =
    DataContext { id -> if (id == CommonDataKeys.PROJECT.name) project else data.toMap()[id] }

  private fun perform(project: Project, id: String, vararg data: Pair<String, Any?>): Presentation {
    val action = ActionManager.getInstance().getAction(id)!!
    val event = AnActionEvent(context(project, *data), action.templatePresentation.clone(), "MonitoringToolbar")
    action.update(event)
    if (event.presentation.isEnabledAndVisible) action.actionPerformed(event)
    return event.presentation
  }

  private fun startSession(project: Project, handler: OSProcessHandler, protocolSession: ProtocolDotNetSession = ProtocolDotNetSession(false)): Session {
    val controller = SessionsController.getInstance(project)
    SwingUtilities.invokeAndWait {
      controller.startSession(handler, AsyncPromise<ProtocolDotNetSession>().apply { setResult(protocolSession) },
                              handler.process.pid().toInt(), Session.Mode.Run)
    }
    flushEdt()
    return controller.getSession(handler)!!
  }

  @Test
  fun `tool window shows its empty state, and enabling monitoring from it sets the start mode`() {
    val project = ProjectManager.open(folder)
    val model = project.solution.monitoringToolModel
    model.startMode.set(MonitoringStartMode.Disabled)
    val result = Jobs.run(project, "toolWindow:Monitoring")
    assertTrue(result.contains("Monitoring is disabled"), result)

    val window = ToolWindowManager.getInstance(project).getToolWindow("Monitoring")!!
    val emptyText = (window.contentManager.component as ComponentWithEmptyText).emptyText
    emptyText.click("Enable monitoring")
    assertEquals(MonitoringStartMode.Always, model.startMode.valueOrNull)
    assertEquals("No running process is monitored", emptyText.text)
  }

  @Test
  fun `a monitored process is shown with live charts until it stops, and usage is counted`() {
    val project = ProjectManager.open(folder)
    project.solution.monitoringToolModel.startMode.set(MonitoringStartMode.Always)
    val handler = startProcess()
    val session = startSession(project, handler)
    val window = ToolWindowManager.getInstance(project).getToolWindow("Monitoring")!!

    assertTrue(session.isRunning.value)
    assertEquals(1, window.contentManager.contentCount)
    assertTrue(window.isVisible)
    val panel = window.contentManager.contents.single().component as SessionToolWindowPanel
    val data = MapDataSink.snapshot(panel).values
    assertEquals(session.pid, data[SESSION_PROCESS_ID.name])
    assertEquals(false, data[SESSION_IS_STACK_TRACE_COLLECTING_AVAILABLE.name])

    val deadline = System.currentTimeMillis() + 5000
    while (session.chartSession.cachedData.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
    assertTrue(session.chartSession.cachedData.isNotEmpty())

    MonitoringProcessTerminationListener(project, CoroutineScope(Dispatchers.Default)).processWillTerminate(ProcessEvent(handler), true)
    Thread.sleep(200)
    flushEdt()
    assertFalse(session.isRunning.value)

    val logged = MonitoringUsagesCollector.getGroup().logged
    assertTrue(logged.any { it.eventId == "runStarted" && it.data["mode"] == Session.Mode.Run })
    assertTrue(logged.any { it.eventId == "runAttached" && it.data["successfully"] == true })
    assertTrue(logged.any { it.eventId == "cpuPanelShowCount" })
    assertTrue(Jobs.run(project, "statistics:MonitoringUsagesCollector").contains("rider.dpa.monitoring"))

    SessionsController.getInstance(project).deleteSession(handler)
    flushEdt()
    assertEquals(0, window.contentManager.contentCount)
  }

  @Test
  fun `a run that the host starts is monitored until it is stopped, and closing its tab ends the session`() {
    val project = ProjectManager.open(folder)
    project.solution.monitoringToolModel.startMode.set(MonitoringStartMode.Always)
    System.setProperty("standin.monitoring.seconds", "2")
    try {
      val result = Jobs.run(project, "executionListener:MonitoringCppRunExecutionListener")
      val (running, stopped, closed) = result.split("\nstopped the program", "\nclosed its tab")
      assertTrue(running.contains("mode Run, running true") && running.contains("samples\n      BaseChartData("), result)
      assertTrue(stopped.contains("running false"), result)
      assertTrue(closed.contains("monitoring: no active session"), result)
    }
    finally {
      System.clearProperty("standin.monitoring.seconds")
    }
  }

  @Test
  fun `selecting and closing a run tab shows and deletes its session`() {
    val project = ProjectManager.open(folder)
    val controller = SessionsController.getInstance(project)
    val first = startProcess()
    val second = startProcess()
    startSession(project, first)
    val secondSession = startSession(project, second)
    assertSame(secondSession, controller.activeSession.value)

    val run = ToolWindowManager.getInstance(project).registerToolWindow("Run", null)
    val tab = ContentFactory.getInstance().createContent(JPanel(), "sleep", false)
    tab.putUserData(RunContentDescriptor.DESCRIPTOR_KEY, RunContentDescriptor(null, first, JPanel(), "sleep"))
    run.contentManager.addContent(tab)
    assertSame(controller.getSession(first), controller.activeSession.value)

    run.contentManager.removeContent(tab, true)
    assertNull(controller.getSession(first))
    assertNull(controller.activeSession.value)
  }

  @Test
  fun `toolbar actions are enabled by what the session offers`() {
    val project = ProjectManager.open(folder)
    assertFalse(perform(project, "MonitoringTool.MemorySnapshot").isEnabled)
    assertTrue(perform(project, "MonitoringTool.MemorySnapshot", SESSION_IS_MEMORY_PROFILING_AVAILABLE.name to true).isEnabled)

    val combo = perform(project, "MonitoringTool.StartProfiling")
    assertEquals("Start Timeline Profiling", combo.text)
    assertFalse(combo.isEnabled)
    assertTrue(perform(project, "MonitoringTool.StartProfiling", SESSION_IS_TIMELINE_PROFILING_AVAILABLE.name to true).isEnabled)

    assertFalse(perform(project, "MonitoringTool.CollectStackTrace", SESSION_PROCESS_ID.name to 42).isEnabled)
  }

  @Test
  fun `a stack trace that the backend cannot collect is reported`() {
    val project = ProjectManager.open(folder)
    val before = Notifications.Bus.shown.size
    val presentation = perform(project, "MonitoringTool.CollectStackTrace",
                               SESSION_PROCESS_ID.name to 42, SESSION_IS_STACK_TRACE_COLLECTING_AVAILABLE.name to true)
    assertTrue(presentation.isEnabled)
    val deadline = System.currentTimeMillis() + 3000
    while (Notifications.Bus.shown.size == before && System.currentTimeMillis() < deadline) flushEdt()
    assertEquals(MonitoringToolBundle.message("notification.stacktrace.error.text"), Notifications.Bus.shown.last().content)
  }

  @Test
  fun `start mode toggles select one mode, and auto show flips`() {
    val project = ProjectManager.open(folder)
    val model = project.solution.monitoringToolModel
    assertTrue(Jobs.run(project, "action:MonitoringTool.StartMode.OnDebug").contains("selected=true"))
    assertEquals(MonitoringStartMode.OnDebug, model.startMode.valueOrNull)
    // Clicking the selected mode again does not unselect it.
    assertTrue(Jobs.run(project, "action:MonitoringTool.StartMode.OnDebug").contains("selected=true"))
    Jobs.run(project, "action:MonitoringTool.StartMode.Always")
    assertEquals(MonitoringStartMode.Always, model.startMode.valueOrNull)

    Jobs.run(project, "action:MonitoringTool.AutoShow")
    assertEquals(true, model.toolwindowAutoOpen.valueOrNull)
    Jobs.run(project, "action:MonitoringTool.AutoShow")
    assertEquals(false, model.toolwindowAutoOpen.valueOrNull)
  }
}
