package com.jetbrains.rider.secondhalf

import com.intellij.execution.CantRunException
import com.intellij.execution.RunManager
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rider.run.configurations.project.DotNetProjectConfigurationParameters
import com.jetbrains.rider.run.configurations.project.DotNetProjectConfigurationType
import com.jetbrains.rider.xaml.splitEditor.SplitEditorState
import com.jetbrains.rider.xaml.splitEditor.XamlSplitEditorSplitLayout
import com.jetbrains.rider.xaml.splitEditor.XamlSplitEditorState
import org.jdom.Element
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Startup
import java.io.File

/** 003B.J15 a .NET project configuration run without its project, J30 the XAML split editor's saved state. */
class RunAndEditorJobsTest {
  @TempDir lateinit var folder: File

  @Test
  fun `a project configuration does not run while the solution loads, nor without a project of the solution`() {
    File(folder, "App.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk\"><PropertyGroup><OutputType>Exe</OutputType><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    val project = ProjectManager.open(folder)
    val type = ConfigurationTypeUtil.findConfigurationType(DotNetProjectConfigurationType::class.java)
    val settings = RunManager.getInstance(project).createConfiguration("App", type.factory)
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    fun start() = settings.configuration.getState(executor, ExecutionEnvironment(executor, null, settings, project))
    assertEquals(DotNetProjectConfigurationParameters.SOLUTION_IS_LOADING, assertThrows(CantRunException::class.java) { start() }.message)
    Startup.runActivities(project)
    assertEquals(DotNetProjectConfigurationParameters.PROJECT_NOT_SPECIFIED, assertThrows(CantRunException::class.java) { start() }.message)
  }

  @Test
  fun `the split editor keeps its layout in the saved state, and bad values take defaults`() {
    val xaml = File(folder, "MainWindow.xaml").apply { writeText("<Window/>") }
    val project = ProjectManager.open(folder)
    val file = LocalFileSystem.getInstance().findFileByIoFile(xaml)!!
    val provider = FileEditorProvider.EP_FILE_EDITOR_PROVIDER.extensionList.single { it.editorTypeId == "XamlSplitTextEditor" }
    val layout = SplitEditorState(XamlSplitEditorSplitLayout.PreviewOnly, isVertical = true, isSwapped = true, proportion = 0.3)
    val saved = Element("state")
    provider.writeState(XamlSplitEditorState(layout, null, false), project, saved)
    assertEquals(layout, (provider.readState(saved, project, file) as XamlSplitEditorState).splitEditorState)
    val broken = Element("state").addContent(Element("split-editor").setAttribute("layout", "Nope").setAttribute("proportion", "7"))
    assertEquals(SplitEditorState(proportion = 1.0), (provider.readState(broken, project, file) as XamlSplitEditorState).splitEditorState)
  }
}
