package com.jetbrains.rider.secondhalf

import com.intellij.diff.DiffManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rider.model.CustomAttribute
import com.jetbrains.rider.model.Key
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.RdVersionInfo
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.configurations.ProjectPropertiesMacroUtils
import com.jetbrains.rider.run.configurations.RunnableProjectKinds
import com.jetbrains.rider.run.configurations.launchSettings.IisUtils
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsJson
import com.jetbrains.rider.run.configurations.project.DotNetProjectConfigurationParameters
import com.jetbrains.rider.run.configurations.project.DotNetProjectConfigurationType
import com.jetbrains.rider.run.configurations.project.configuration
import com.jetbrains.rider.run.configurations.project.platform
import com.jetbrains.rider.vcs.diff.AssemblyDiffAction
import com.jetbrains.rider.xaml.splitEditor.SplitEditorState
import com.jetbrains.rider.xaml.splitEditor.XamlSplitEditorSplitLayout
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** 003B.J15 .NET project configurations, J14 IIS Express URLs, J30 XAML split editor state, J27 assembly diff. */
class RunAndEditorJobsTest {
  @TempDir lateinit var folder: File

  private val net8 = RdTargetFrameworkId(RdVersionInfo(8, 0, 0), "net8.0", "net8.0", true, false)

  @Test
  fun `project configuration takes the output of the chosen framework and survives a save`() {
    val project = ProjectManager.open(folder)
    val projectFile = folder.resolve("App.csproj").path
    project.solution.runnableProjectsModel.projects.set(listOf(
      RunnableProject("App", "App", projectFile, RunnableProjectKinds.DotNetCore,
                      listOf(ProjectOutput(net8, folder.resolve("App.dll").path, emptyList(), folder.path, "", "Debug")),
                      emptyList(), null, listOf(CustomAttribute(Key.Configuration, "Debug"), CustomAttribute(Key.Platform, "x64")))))
    val parameters = DotNetProjectConfigurationParameters(project, projectFile, RunnableProjectKinds.DotNetCore, "net8.0")
    assertEquals(net8, parameters.actualTfm)
    assertEquals(folder.resolve("App.dll").path, parameters.toDotNetExecutable().exePath)
    assertEquals("Debug", parameters.tryGetRunnableProject()!!.configuration)
    assertEquals("x64", parameters.tryGetRunnableProject()!!.platform)

    val element = Element("configuration")
    parameters.programParameters = "--port 5000"
    parameters.envs["A"] = "1"
    parameters.writeExternal(element)
    val read = DotNetProjectConfigurationParameters(project)
    read.readExternal(element)
    assertEquals("--port 5000", read.programParameters)
    assertEquals(mapOf("A" to "1"), read.envs)
    assertTrue(DotNetProjectConfigurationType.isTypeApplicable(RunnableProjectKinds.Console))
    assertFalse(DotNetProjectConfigurationType.isTypeApplicable(RunnableProjectKinds.Executable))
  }

  @Test
  fun `project configuration without a project is rejected`() {
    val project = ProjectManager.open(folder)
    assertThrows(Exception::class.java) { DotNetProjectConfigurationParameters(project).validate() }
  }

  @Test
  fun `macros are listed and replaced without case, unknown ones are kept`() {
    assertEquals(setOf("TargetPath", "Configuration"), ProjectPropertiesMacroUtils.getAllUsedMacros("$(TargetPath) -c $(Configuration)").keys)
    assertEquals("bin/App.exe -c $(Unknown)",
                 ProjectPropertiesMacroUtils.processMacros("$(targetpath) -c $(Unknown)", mapOf("TargetPath" to "bin/App.exe")))
  }

  @Test
  fun `iis express main url is the https one when an ssl port is set`() {
    val settings = LaunchSettingsJson.LaunchSettings(iisSettings = LaunchSettingsJson.IisSettings(
      iisExpress = LaunchSettingsJson.IisBinding("http://localhost:5000/app", 44300)))
    assertEquals("https://localhost:44300/app", IisUtils.getIisExpressMainApplicationUrl(settings))
    assertNull(IisUtils.getIisExpressMainApplicationUrl(LaunchSettingsJson.LaunchSettings()))
  }

  @Test
  fun `split editor state is written and read back, bad values take defaults`() {
    val state = SplitEditorState(XamlSplitEditorSplitLayout.PreviewOnly, isVertical = true, isSwapped = true, proportion = 0.3)
    assertEquals(state, SplitEditorState.deserialize(state.serialize("split-editor")))
    val broken = Element("split-editor").setAttribute("layout", "Nope").setAttribute("proportion", "7")
    assertEquals(SplitEditorState(proportion = 1.0), SplitEditorState.deserialize(broken))
  }

  @Test
  fun `assembly diff compares two selected assemblies`() {
    val project = ProjectManager.open(folder)
    val a = LocalFileSystem.getInstance().findFileByIoFile(folder.resolve("a.dll").apply { writeText("a") })!!
    val b = LocalFileSystem.getInstance().findFileByIoFile(folder.resolve("b.dll").apply { writeText("b") })!!
    val context = DataContext { id ->
      when (id) {
        CommonDataKeys.PROJECT.name -> project
        CommonDataKeys.VIRTUAL_FILE_ARRAY.name -> arrayOf(a, b)
        else -> null
      }
    }
    val before = DiffManager.getInstance().shown.size
    AssemblyDiffAction().actionPerformed(AnActionEvent.createFromDataContext("test", null, context))
    assertEquals(before + 1, DiffManager.getInstance().shown.size)
    assertEquals("a.dll vs b.dll", DiffManager.getInstance().shown.last().windowTitle)
  }
}
