package com.jetbrains.rider.secondhalfh

import com.intellij.openapi.project.ProjectManager
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import standin.Startup
import java.io.File

/** 003B.J6, J12, J13, J14 launch profiles of the loaded solution; J22 a command line run by the process handler; J24 text search made by its factory; J4, J7, J14, J19, J24, J30, J31 started by the host in place of their absent callers. */
class LaunchProfileAndProcessJobsTest {
  @TempDir lateinit var folder: File

  @Test
  fun `launch profiles become configurations once the solution reports its runnable projects`() {
    File(folder, "Web/Properties").mkdirs()
    File(folder, "Web/Web.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk.Web\"><PropertyGroup><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    File(folder, "Web/Properties/launchSettings.json").writeText("""{"profiles": {"Web": {"commandName": "Project"}, "IIS": {"commandName": "IISExpress"}}}""")
    File(folder, "Web/bin/Debug/net8.0").mkdirs()
    File(folder, "Web/bin/Debug/net8.0/Web").writeText("")
    val project = ProjectManager.open(folder)
    Startup.runActivities(project)
    val waited = Jobs.run(project, "beforeRun:RiderRunConfigurationReadyWaiterStartupActivity")
    assertTrue(waited.contains("finished") && waited.contains("Web (LaunchSettings)"), waited)
    val made = Jobs.run(project, "runConfigurationType:LaunchSettings")
    assertTrue(made.contains("made on loading the solution: 'Web', valid"), made)
    val profiles = Jobs.run(project, "launchSettingsExtension:BlazorWasmHotReloadLaunchSettingsExtension")
    assertTrue(profiles.contains("profile 'Web' of Web: runs") && profiles.contains("profile 'IIS' of Web: not valid"), profiles)
  }

  @Test
  fun `a command line runs through the terminal process handler and text search is made by its factory`() {
    val project = ProjectManager.open(folder)
    File(folder, "A.cs").writeText("// needle\n")
    System.setProperty("standin.commandLine", "ls")
    System.setProperty("standin.search.pattern", "needle")
    try {
      val ran = Jobs.run(project, "process:TerminalProcessHandler")
      assertTrue(ran.contains("exit code 0") && ran.contains("A.cs"), ran)
      val found = Jobs.run(project, "searchEverywhere:RiderTextSearchEverywhereContributor\$Factory")
      assertTrue(found.contains("found 1"), found)
    } finally {
      System.clearProperty("standin.commandLine")
      System.clearProperty("standin.search.pattern")
    }
  }

  @Test
  fun `a xaml file opens in the split editor, and an attach stops where the debugger worker is missing`() {
    File(folder, "MainWindow.xaml").writeText("<Window/>")
    val project = ProjectManager.open(folder)
    val opened = Jobs.run(project, "fileEditor:XamlSplitTextEditorProvider")
    assertTrue(opened.contains("opened MainWindow.xaml in 'XAML Split Editor'") && opened.contains("XamlSplitEditorToolbar"), opened)
    val previewOnly = Jobs.run(project, "action:xaml.splitEditor.editorActions.PreviewOnlyAction")
    assertTrue(previewOnly.contains("before: XAML Split Editor of MainWindow.xaml: left/right split [text | 'Preview of MainWindow.xaml']") &&
               previewOnly.contains("after:  XAML Split Editor of MainWindow.xaml: 'Preview of MainWindow.xaml'"), previewOnly)
    Jobs.run(project, "action:xaml.splitEditor.editorActions.EditorAndPreviewAction")
    val swapped = Jobs.run(project, "action:xaml.splitEditor.editorActions.SwapPreviewAndTextEditor")
    assertTrue(swapped.contains("after:  XAML Split Editor of MainWindow.xaml: left/right split ['Preview of MainWindow.xaml' | text]"), swapped)
    System.setProperty("standin.attach.pid", ProcessHandle.current().pid().toString())
    try {
      val attached = Jobs.run(project, "attachProfile:DotNetCoreAttachProfile")
      assertTrue(attached.contains("${ProcessHandle.current().pid()}:java") && attached.contains("the debugger did not attach"), attached)
    } finally {
      System.clearProperty("standin.attach.pid")
    }
    val selected = Jobs.run(project, "selectIn:SelectInAssemblyExplorerImpl")
    assertTrue(selected.contains("select MainWindow.xaml") && selected.contains("nothing is selected"), selected)
    val values = Jobs.run(ProjectManager.open(File(folder, "my app+1").apply { mkdirs() }), "utilities:003_com")
    assertTrue(values.contains("as an identifier: my_app_1"), values)
  }

  @Test
  fun `IIS runs stop where IIS is missing, a new solution becomes a Git repository, and the search listener keeps the preview's items`() {
    File(folder, "Web/Properties").mkdirs()
    File(folder, "Web/Web.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk.Web\"><PropertyGroup><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    File(folder, "Web/Properties/launchSettings.json").writeText(
      """{"iisSettings": {"iis": {"applicationUrl": "http://localhost/Web"}, "iisExpress": {"applicationUrl": "http://localhost:5123", "sslPort": 44300}},
         "profiles": {"IIS Express": {"commandName": "IISExpress"}}}""")
    File(folder, "Classic/Classic.csproj").apply { parentFile.mkdirs() }.writeText("<Project><ProjectExtensions><IISUrl>http://localhost/Classic</IISUrl></ProjectExtensions></Project>")
    val project = ProjectManager.open(folder)
    Startup.runActivities(project)
    val created = Jobs.run(project, "iis:IisApplicationService")
    assertTrue(created.contains("Classic.csproj: done; notified: nothing") && created.contains("Web.csproj: stopped") &&
               created.contains("IIS configuration (web.config) of ${File(folder, "Web/Web.csproj").path}"), created)
    val debugged = Jobs.run(project, "iisExpress:IisExpressDebugProfileState")
    assertTrue(debugged.contains("IIS Express configurations: Web: IIS Express") && debugged.contains("ready to start: none") && debugged.contains("IIS Express is Windows-only") &&
               debugged.contains("applicationUrl=http://localhost:5123, sslPort=44300"), debugged)
    val repository = Jobs.run(project, "newSolution:RepositoryInitializer")
    assertTrue(repository.contains("git is not on the PATH") || (repository.contains("created") && File(folder, ".gitignore").readText().contains("obj/")), repository)
    val listened = Jobs.run(project, "searchEverywhereListener:RiderPreviewPropagatingSearchListener")
    assertTrue(listened.contains("RiderRecentFilesSEContributor") && listened.contains("items kept for the preview"), listened)
  }
}
