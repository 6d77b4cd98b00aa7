package com.jetbrains.rider.firsthalf

import com.intellij.find.FindModel
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.build.BuildParameters
import com.jetbrains.rider.build.tasks.BuildTaskThrottler
import com.jetbrains.rider.ideaInterop.fileTypes.xaml.XamlFileType
import com.jetbrains.rider.ideaInterop.find.RiderFindModelExtension
import com.jetbrains.rider.model.CustomTarget
import com.jetbrains.rider.model.Status
import com.jetbrains.rider.model.solutionBuildModel
import com.jetbrains.rider.roslyn.RoslynHost
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File

/** The first half's registrations as the stand-in host runs them. */
class FirstHalfJobsTest {
  @TempDir lateinit var folder: File

  @Test
  fun `J30 xaml files get the registered xaml type`() {
    assertEquals(XamlFileType, FileTypeManager.getInstance().getFileTypeByExtension("xaml"))
    assertEquals("Xaml", XamlFileType.getName())
  }

  @Test
  fun `J31 a search outside an external scope adds no files`() {
    val project = ProjectManager.open(folder)
    val found = mutableListOf<Any>()
    assertFalse(RiderFindModelExtension().iterateAdditionalFiles(FindModel(), project) { found += it; true })
    assertTrue(found.isEmpty())
  }

  @Test
  fun `J35 usage collectors list their events and log nothing unasked`() {
    val project = ProjectManager.open(folder)
    val result = Jobs.run(project, "statistics:XcAssetsStatistic")
    assertTrue(result.startsWith("event group"), result)
    assertTrue(result.contains("logged: nothing"), result)
  }

  @Test
  fun `J14 the hot reload manager is ready only while roslyn is`() {
    val project = ProjectManager.open(folder)
    val roslyn = RoslynHost.getInstance(project)
    val lifetime = LifetimeDefinition()
    val manager = roslyn.createHotReloadManager(lifetime)
    assertEquals(Status.NotAlive, manager.status.value)
    roslyn.model.roslynReady.set(true)
    assertEquals(Status.Ready, manager.status.value)
    lifetime.terminate()
  }

  @Test
  fun `J15 builds go to the backend one after another and a refused build fails`() = runBlocking {
    val project = ProjectManager.open(folder)
    val throttler = BuildTaskThrottler.getInstance(project)
    val parameters = BuildParameters(CustomTarget("GenerateComputedBuildStaticWebAssets"), listOf("App.csproj"), forceBuild = true)
    assertFalse(throttler.buildSequentially(parameters).msBuildStatus)
    val model = Solution.of(project).solutionBuildModel
    model.build.set { _, request -> request.projectFilePaths == listOf("App.csproj") && request.forceBuild }
    assertTrue(throttler.buildSequentially(parameters).msBuildStatus)
    assertEquals(2, model.build.requests.size)
  }

  @Test
  fun `J3 the parameter hints action is a job`() {
    val project = ProjectManager.open(folder)
    assertTrue(Jobs.list().any { it.id == "action:RiderToggleParameterHints" })
    val result = Jobs.run(project, "action:RiderToggleParameterHints")
    assertTrue(result.startsWith("action RiderToggleParameterHints"), result)
  }

  @Test
  fun `J13 a breakpoint on code is fitted to the line and one on a blank line is removed`() {
    folder.resolve("A.cs").writeText("class A {\n  void M() {\n    var x = 1;\n\n  }\n}\n")
    val project = ProjectManager.open(folder)
    System.setProperty("standin.breakpoints", "A.cs:3,A.cs:4")
    val result = try { Jobs.run(project, "breakpoints:BreakpointsValidatorListener") } finally { System.clearProperty("standin.breakpoints") }
    assertTrue(result.contains("A.cs:3: kept, Line Breakpoints at line 3, variant line 3 [27, 37)"), result)
    assertTrue(result.contains("A.cs:4: removed"), result)
  }
}
