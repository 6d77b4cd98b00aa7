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
    assertTrue(result.contains("session gives its toolbar: SessionProcessId=${pid(result)}"), result)
    assertTrue(result.contains("IsMemoryProfilingAvailable=false"), result)
    assertTrue(result.contains("action MonitoringTool.MemorySnapshot 'Get Memory Snapshot': visible true, enabled false, so it is not performed"), result)
    assertTrue(result.contains("stopped the program"), result)
  }

  /**
   * Runs a toolbar action of a monitored program that the backend takes for a .NET Core one, as it maps a libcoreclr.so; with a
   * plain profiler [tool] in the folder that the tests' PATH begins with, which writes its arguments into its -o file (dotnet-trace
   * once its input ends, as it records until then).
   */
  private fun runOnDotnet(action: String, tool: String? = null, vararg settings: Pair<String, String>): String {
    val project = ProjectManager.open(folder)
    Startup.runActivities(project)
    val library = File("/proc/self/maps").readLines().map { it.substringAfterLast(' ') }.first { File(it).name.startsWith("libm.so") }
    val program = "env LD_PRELOAD=${File(library).copyTo(File(folder, "libcoreclr.so"))} sleep 30"
    val file = tool?.let { File(System.getenv("PATH").substringBefore(File.pathSeparator), it) }
    file?.parentFile?.mkdirs()
    file?.writeText("#!/bin/sh\nargs=\"$*\"\nwhile [ \"$1\" != -o ]; do shift; done\n${if (tool == "dotnet-trace") "cat >/dev/null\n" else ""}echo \"\$args\" > \"$2\"\n")
    file?.setExecutable(true)
    try {
      return run("monitoring.startMode" to "Always", "process.command" to program, *settings) { Jobs.run(project, "action:$action") }
    } finally {
      file?.delete()
    }
  }

  private fun pid(result: String) = Regex("\\(pid (\\d+)\\)").find(result)!!.groupValues[1]

  private fun revealed(result: String) = File(Regex("\n  revealed: (\\S+)").find(result)!!.groupValues[1])

  @Test
  fun `a memory snapshot of a monitored dotnet process is revealed`() {
    val result = runOnDotnet("MonitoringTool.MemorySnapshot", "dotnet-gcdump")
    assertTrue(result.contains("action MonitoringTool.MemorySnapshot 'Get Memory Snapshot': visible true, enabled true: performed"), result)
    assertEquals("collect -p ${pid(result)} -o ${revealed(result)}", revealed(result).readText().trim())
  }

  @Test
  fun `profiling a monitored dotnet process records until Stop is pressed, then reveals the snapshot`() {
    val result = runOnDotnet("MonitoringTool.StartSamplingProfiling", "dotnet-trace")
    assertTrue(result.contains("enabled true: performed\naction MonitoringTool.StopProfiling 'Stop Profiling and Get Snapshot': performed\n  revealed: "), result)
    assertEquals("collect -p ${pid(result)} --profile cpu-sampling -o ${revealed(result)}", revealed(result).readText().trim())
  }

  @Test
  fun `profiling without a profiler tool ends in the part's failure notice`() {
    val result = runOnDotnet("MonitoringTool.StartTimelineProfiling")
    assertTrue(result.contains("enabled true: performed\n  notification: ${MonitoringToolBundle.message("notification.error.title")}: " +
                               MonitoringToolBundle.message("notification.profiling.error.text")), result)
    assertFalse(result.contains("action MonitoringTool.StopProfiling"), result)
  }

  @Test
  fun `a stack trace of a monitored dotnet process opens with its threads and their frames`() {
    val result = runOnDotnet("MonitoringTool.CollectStackTrace")
    val tab = MonitoringToolBundle.message("stacktrace.tab.title", pid(result))
    assertTrue(Regex("performed\n(.*\n)*  tab '$tab' shows:\n    Thread 1 .*\n    #0 ").containsMatchIn(result), result)
  }

  @Test
  fun `a stack trace of a process that has gone is reported`() {
    val result = runOnDotnet("MonitoringTool.CollectStackTrace", null, "monitoring.pressAfterStop" to "true")
    assertTrue(result.contains("enabled true; the program is stopped before the press: performed\n  notification: ${MonitoringToolBundle.message("notification.error.title")}: " +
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
