package com.jetbrains.rider.secondhalf

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rider.projectView.SolutionManager
import com.jetbrains.rider.projectView.isDirectorySolution
import com.jetbrains.rider.projectView.solutionFile
import com.jetbrains.rider.projectView.solutionName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import standin.Startup
import java.io.File

/** 003B.J1 opening solutions, J2 solution filters and J3 the solution view's selection, on a solution of two projects. */
class ProjectViewJobsTest {
  @TempDir lateinit var folder: File

  private val settings = listOf("standin.fileChooser", "standin.selection", "standin.solution", "standin.rename")

  @AfterEach fun clear() = settings.forEach { System.clearProperty(it) }

  private fun solution(): com.intellij.openapi.project.Project {
    for (name in listOf("App", "Lib")) {
      folder.resolve("$name/$name.csproj").apply { parentFile.mkdirs() }.writeText("<Project Sdk=\"Microsoft.NET.Sdk\"><PropertyGroup><OutputType>Exe</OutputType><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
      folder.resolve("$name/$name.cs").writeText("class $name {}")
    }
    folder.resolve("sol.sln").writeText("""Project("{FAE04EC0-301F-11D3-BF4B-00C04F79EFBC}") = "App", "App\App.csproj", "{1}"
EndProject
Project("{FAE04EC0-301F-11D3-BF4B-00C04F79EFBC}") = "Lib", "Lib\Lib.csproj", "{2}"
EndProject
""")
    return ProjectManager.open(folder).also { Startup.runActivities(it) }
  }

  @Test
  fun `the chosen solution file opens as a project of its own`() {
    val project = solution()
    folder.resolve("lib.sln").writeText(folder.resolve("sol.sln").readLines().drop(2).joinToString("\n"))
    System.setProperty("standin.fileChooser", "lib.sln")
    val result = Jobs.run(project, "action:RiderOpenSolution")
    assertTrue(result.contains("opened:\n  .idea.lib at ${folder.resolve(".idea/.idea.lib").path} (solution ${folder.resolve("lib.sln").path})"), result)
  }

  @Test
  fun `an existing solution opens once and knows its file`() {
    val sln = folder.resolve("App.sln").apply { writeText("") }
    val file = LocalFileSystem.getInstance().findFileByIoFile(sln)!!
    val project = runBlocking { withContext(Dispatchers.Default) { SolutionManager.openExistingSolution(null, false, file, false, true) } }
    assertNotNull(project)
    assertEquals(sln.absolutePath, project!!.solutionFile.absolutePath)
    assertEquals("App", project.solutionName)
    assertFalse(project.isDirectorySolution)
    val again = runBlocking { withContext(Dispatchers.Default) { SolutionManager.openExistingSolution(null, false, file, false, true) } }
    assertSame(project, again)
  }

  @Test
  fun `a filter saved from the solution keeps its projects, and one removed from it leaves the view`() {
    val project = solution()
    System.setProperty("standin.selection", "sol.sln")
    val saved = Jobs.run(project, "action:SaveAsSolutionFilter")
    assertTrue(saved.contains("${folder.resolve("sol.Filter.slnf")}:\n") && saved.contains("\"path\": \"sol.sln\"") &&
               saved.contains("\"App\\\\App.csproj\",\n            \"Lib\\\\Lib.csproj\""), saved)

    System.setProperty("standin.solution", "sol.Filter.slnf")
    System.setProperty("standin.selection", "App/App.csproj")
    val filtered = ProjectManager.open(folder).also { Startup.runActivities(it) }
    val removed = Jobs.run(filtered, "action:RemoveFromSolutionFilter")
    assertTrue(removed.contains("\"projects\": [\n            \"Lib\\\\Lib.csproj\"\n        ]") && removed.contains("sol.Filter\n    Lib\n      Lib.cs"), removed)
    assertFalse(removed.contains("App.cs"), removed)
  }

  @Test
  fun `projects are removed only from a solution filter`() {
    val project = solution()
    System.setProperty("standin.selection", "App/App.csproj")
    val failure = assertThrows(java.util.concurrent.ExecutionException::class.java) { Jobs.run(project, "action:RemoveFromSolutionFilter") }
    assertTrue(failure.cause!!.message!!.contains("not a solution filter"), failure.message)
  }

  @Test
  fun `the renamed file stays selected in the solution view, a taken name is refused`() {
    val project = solution()
    System.setProperty("standin.selection", "Lib/Lib.cs")
    System.setProperty("standin.rename", "Helper.cs")
    val renamed = Jobs.run(project, "solutionListener:SolutionViewSelectionUpdater")
    assertTrue(renamed.contains("Lib.cs  <- selected") && renamed.contains("after:\n  sol\n    App\n      App.cs\n    Lib\n      Helper.cs  <- selected"), renamed)
    assertTrue(folder.resolve("Lib/Helper.cs").isFile)

    System.setProperty("standin.selection", "Lib/Helper.cs")
    System.setProperty("standin.rename", "Lib.csproj")
    assertTrue(Jobs.run(project, "solutionListener:SolutionViewSelectionUpdater").contains("refuses to rename it: Lib.csproj already exists"))
  }
}
