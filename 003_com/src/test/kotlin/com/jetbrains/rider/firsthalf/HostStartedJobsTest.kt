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

/** The first half's jobs that the stand-in host starts in the place of a caller outside the tree (003A.J1, J4 to J8, J15, J17, J27 to J29, J32, J34). */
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
