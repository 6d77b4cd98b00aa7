package com.jetbrains.rider.firsthalf

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.ProfileDescriptor
import com.jetbrains.rider.model.Success
import com.jetbrains.rider.model.codeCleanupModel
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import standin.PreloadServices
import java.io.File
import java.net.ServerSocket

/** The first half's jobs that the stand-in host starts in the place of a caller outside the tree (003A.J1, J4 to J9, J15, J17, J19, J20, J27 to J29, J32, J34). */
class HostStartedJobsTest {
  @TempDir lateinit var folder: File

  private fun run(project: Project, id: String, vararg settings: Pair<String, String>): String {
    settings.forEach { (k, v) -> System.setProperty(k, v) }
    try {
      return Jobs.run(project, id)
    } finally {
      settings.forEach { System.clearProperty(it.first) }
    }
  }

  private fun project(): Project {
    folder.resolve("A.cs").writeText("class A {}\n")
    return ProjectManager.open(folder)
  }

  @Test
  fun `J1 the preloaded configurator prunes the platform's extension points`() {
    PreloadServices.start()
    val result = Jobs.run(project(), "preload:RiderExtensionsConfigurator")
    assertTrue(result.contains("created at start") && result.contains("searchEverywhereContributor, statusBarWidgetFactory"), result)
  }

  @Test
  fun `J4 J5 cleanup sends the project model's files with the profile, the panel lists the backend's profiles`() {
    val project = project()
    val model = Solution.of(project).codeCleanupModel
    model.runCleanup.set { _, _ -> Success() }
    model.getProfiles.set { _, _ -> listOf(ProfileDescriptor("full", "Full Cleanup", "Full", null, "", "Built-in", true)) }
    val cleanup = run(project, "codeCleanup:cleanupCode", "standin.projectModel.files" to "A.cs")
    assertTrue(cleanup.endsWith("'full': done: Success\n  sent to the backend: items [2], profile full"), cleanup)
    val panel = Jobs.run(project, "codeCleanup:createCleanupProfilesEditor")
    assertTrue(panel.contains("profiles [Full Cleanup], list enabled, selected Full Cleanup"), panel)
  }

  @Test
  fun `J6 J7 J8 a worker on the port gets a debug session whose handler ends with the target's exit code`() {
    ServerSocket(0).use { worker ->
      val result = run(project(), "debugWorker:RiderDebuggerWorkerConnector", "standin.debugger.port" to "${worker.localPort}", "standin.debugger.exitCode" to "3")
      assertTrue(result.contains("started with DotNetDebugProcess") && result.contains("terminated=true, exit code 3"), result)
    }
  }

  @Test
  fun `J27 J28 J29 files outside the solution are found everywhere only and skipped in Search Everywhere`() {
    val project = project()
    val outside = File(folder, "../" + folder.name + "-outside").canonicalFile.apply { mkdirs(); resolve("B.cs").writeText("class B {}") }
    assertTrue(run(project, "gotoFile:RiderGotoFileItemProvider", "standin.goto.everywhere" to "true").contains("1 files"))
    val host = run(project, "gotoHost:RiderGotoHost", "standin.goto.document" to "2:A.cs", "standin.projectModel.files" to "A.cs")
    assertTrue(host.endsWith("document 2:A.cs is in ${folder.path}/A.cs"), host)
    val equality = run(project, "searchEverywhereEquality:RiderSearchEverywhereEqualityProvider", "standin.search.root" to outside.path)
    assertTrue(equality.contains("A.cs (FileSearchEverywhereContributor): DoNothing") && equality.contains("B.cs (FileSearchEverywhereContributor): Skip"), equality)
    val preview = Jobs.run(project, "searchEverywherePreview:RiderPreviewListener")
    assertTrue(preview.contains("rider.searchEverywhere.preview: data.ready"), preview)
    outside.deleteRecursively()
  }

  @Test
  fun `J15 J17 without the agent's tools or a Program Files folder nothing is started or installed`() {
    val project = project()
    val agent = Jobs.run(project, "browserRefresh:BrowserRefreshAgentManager")
    assertTrue(agent.contains("net8.0 not started: "), agent)
    val jit = run(project, "jitDebugger:JITDebuggerUtils", "standin.jit.install" to "true")
    assertTrue(jit.contains("the part's set: false") && jit.contains("outdated: false\ninstall: Jit cant get localappdata folder path"), jit)
  }

  @Test
  fun `J9 the debugger views show the suspended process the worker reports`() {
    folder.resolve("debugger.txt").writeText("""
      thread 1 Main: Program.Main, ~Task.Wait, ~Monitor.Wait
      thread 7 Worker: Worker.Step
      select 4
      task 10 async 4 waits 11
      task 11 method Worker.ComputeAsync
      value order Local Customer=Ann Total=42
      value count Local
      """.trimIndent())
    val project = project()
    assertTrue(Jobs.run(project, "debuggerView:updateActiveThreadOnFrameChanged").endsWith("of thread 'Worker': the worker's active thread was null, now 7"))
    val frames = Jobs.run(project, "debuggerView:StackFramesWithFoldingStateCache")
    assertTrue(frames.contains("hidden: Program.Main, [external code: Task.Wait, Monitor.Wait]\n  after the setting is flipped (library frames shown): Program.Main, Task.Wait"), frames)
    val graph = Jobs.run(project, "debuggerView:TasksGraphBuilder")
    assertTrue(graph.contains("TaskNode 10: Worker.Step (async); waits for [11]"), graph)
    assertTrue(Jobs.run(project, "debuggerView:DotNetStackFramePinToTopAdviceMapProviderImpl").endsWith("\n  order: Customer, Total"))
    folder.resolve("debugger.txt").appendText("\ntask 12 async 99")
    assertTrue(Jobs.run(project, "debuggerView:TasksGraphBuilder").endsWith("not built: Frame with id = 99 was not found"))
  }

  @Test
  fun `J19 a Mono attach is mixed only with the feature on, and its native side needs the native debugger's starter`() {
    val project = project()
    assertTrue(Jobs.run(project, "mixedMode:DotnetMonoMixedModeExtension").contains("is off: rider.debugger.enable.mono.mixed.mode is false by default"))
    val on = run(project, "mixedMode:DotnetMonoMixedModeExtension", "rider.debugger.enable.mono.mixed.mode" to "true")
    // 008_cpp holds the native side's starter: without it the session is not started (with it, it stops where LLDB is missing)
    assertTrue(on.contains("mixed mode used\nmixed-mode session for process") && on.endsWith("not started: no service com.jetbrains.rider.debugger.mixed.mode.MixedModeDebugProcessStarter"), on)
  }

  @Test
  fun `J20 an Apple target framework makes an iOS project, whose new configuration needs a connected Mac`() {
    folder.resolve("App").mkdirs()
    folder.resolve("App/App.csproj").writeText("<Project><PropertyGroup><TargetFramework>net8.0-ios</TargetFramework><OutputType>Exe</OutputType></PropertyGroup></Project>")
    val project = project().also { standin.Startup.runActivities(it) }
    val result = Jobs.run(project, "runner:IOSDebugRunner")
    assertTrue(result.contains("configuration 'iOS Application' that it takes (project ${folder.path}/App/App.csproj)") &&
               result.endsWith("with Debug: not started: No Mac is connected: connect to a Mac agent to deploy iOS applications"), result)
  }

  @Test
  fun `J32 typing in the Alt+Enter menu lists the matching actions`() {
    val result = run(project(), "altEnter:GotoActionMenuModel", "standin.altEnter.search" to "solution filter")
    assertTrue(result.contains("2 items\n  Remove from Solution Filter\n  Save as Solution Filter"), result)
  }

  @Test
  fun `J34 an asset set excludes what left the disk and includes new files`() {
    val set = folder.resolve("Assets.xcassets/AppIcon.appiconset").apply { mkdirs() }
    set.resolve("Contents.json").writeText("{}")
    set.resolve("icon.png").writeText("")
    val result = run(project(), "xcAssets:synchronizeFileWithWorkspaceModel", "standin.xcassets.model" to "Contents.json,old.png")
    assertTrue(result.contains("exclude sent: RdExcludeItemsCommand(itemIds=[3])") && result.contains("AppIcon.appiconset/icon.png"), result)
  }
}
