package com.jetbrains.dpa.monitoring

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.util.ui.ComponentWithEmptyText
import com.jetbrains.rider.model.MonitoringStartMode
import com.jetbrains.rider.model.monitoringToolModel
import com.jetbrains.rider.projectView.solution
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import standin.Startup
import java.io.File
import javax.swing.SwingUtilities

class MonitoringJobsTest {
  @TempDir lateinit var folder: File

  /** The backend's settings and the program the host runs, as a run gives them. */
  private fun run(vararg settings: Pair<String, String>, job: () -> String): String {
    for ((k, v) in settings) System.setProperty("standin.$k", v)
    try {
      return job()
    } finally {
      for ((k, _) in settings) System.clearProperty("standin.$k")
    }
  }

  @Test
  fun `tool window shows its empty state, and enabling monitoring from it sets the start mode`() {
    val project = ProjectManager.open(folder)
    val result = run("monitoring.startMode" to "Disabled") { Jobs.run(project, "toolWindow:Monitoring") }
    assertTrue(result.contains("Monitoring is disabled"), result)

    val window = ToolWindowManager.getInstance(project).getToolWindow("Monitoring")!!
    val emptyText = (window.contentManager.component as ComponentWithEmptyText).emptyText
    SwingUtilities.invokeAndWait { emptyText.click("Enable monitoring") }
    assertEquals(MonitoringStartMode.Always, project.solution.monitoringToolModel.startMode.valueOrNull)
    assertEquals("No running process is monitored", emptyText.text)
  }

  @Test
  fun `a run that ends by itself is charted until its end, its usage logged, and closing its tab ends the session`() {
    val project = ProjectManager.open(folder)
    val result = run("monitoring.startMode" to "Always", "process.command" to "sleep 2", "monitoring.seconds" to "20") {
      Jobs.run(project, "executionListener:MonitoringCppRunExecutionListener")
    }
    val (ended, closed) = result.split("\nclosed its tab")
    assertTrue(ended.contains("the program ended by itself (exit code 0)") && !ended.contains("stopped the program"), result)
    assertTrue(ended.contains("mode Run, running false"), result)
    assertTrue(Regex("chart CPU: \\(\\d+, [\\d.]+\\)").containsMatchIn(ended), result)
    assertTrue(Regex("tab 'Environment'\\n.*\\n.*\\n.*\\n\\s+Command line: \\S*sleep 2").containsMatchIn(ended), result)
    assertTrue(ended.contains("usage event rider.dpa.monitoring.runStarted{mode=Run}"), result)
    assertTrue(ended.contains("usage event rider.dpa.monitoring.cpuPanelShowCount"), result)
    assertTrue(closed.contains("monitoring: no active session"), result)
  }

  @Test
  fun `a toolbar action of a monitored native process gets its session's data and is not enabled`() {
    val project = ProjectManager.open(folder)
    val result = run("monitoring.startMode" to "Always", "process.command" to "sleep 30") { Jobs.run(project, "action:MonitoringTool.MemorySnapshot") }
    val pid = Regex("\\(pid (\\d+)\\)").find(result)!!.groupValues[1]
    assertTrue(result.contains("session gives its toolbar: SessionProcessId=$pid"), result)
    assertTrue(result.contains("IsMemoryProfilingAvailable=false"), result)
    assertTrue(result.contains("action MonitoringTool.MemorySnapshot 'Get Memory Snapshot': visible true, enabled false, so it is not performed"), result)
    assertTrue(result.contains("stopped the program"), result)
  }

  @Test
  fun `stopping profiling is hidden while none runs`() {
    val project = ProjectManager.open(folder)
    val result = run("monitoring.startMode" to "Always", "process.command" to "sleep 30") { Jobs.run(project, "action:MonitoringTool.StopProfiling") }
    assertTrue(result.contains("action MonitoringTool.StopProfiling 'Stop Profiling and Get Snapshot': visible false"), result)
    assertFalse(result.contains(": performed"), result)
  }

  @Test
  fun `a stack trace that the backend cannot collect from a monitored dotnet process is reported`() {
    val project = ProjectManager.open(folder)
    Startup.runActivities(project)
    // The backend takes a process that maps a libcoreclr.so for a .NET Core one.
    val library = File("/proc/self/maps").readLines().map { it.substringAfterLast(' ') }.first { File(it).name.startsWith("libm.so") }
    val clr = File(library).copyTo(File(folder, "libcoreclr.so"))
    val result = run("monitoring.startMode" to "Always", "process.command" to "env LD_PRELOAD=$clr sleep 30") {
      Jobs.run(project, "action:MonitoringTool.CollectStackTrace")
    }
    assertTrue(result.contains("IsStackTraceCollectingAvailable=true"), result)
    assertTrue(result.contains("enabled true: performed\n  notification: ${MonitoringToolBundle.message("notification.error.title")}: " +
                               MonitoringToolBundle.message("notification.stacktrace.error.text")), result)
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
