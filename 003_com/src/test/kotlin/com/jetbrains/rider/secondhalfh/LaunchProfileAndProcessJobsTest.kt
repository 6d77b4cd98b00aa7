package com.jetbrains.rider.secondhalfh

import com.intellij.openapi.project.ProjectManager
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.rider.firsthalf.HostStartedJobsTest
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import com.jetbrains.rider.run.dotNetCore.DotNetCoreAttachProfile
import com.jetbrains.rider.run.dotNetCore.DotNetCoreAttachProfileState
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import standin.Startup
import java.io.File

/** 003B.J6, J12, J13, J14 launch profiles of the loaded solution; J22 a command line run by the process handler; J10 the Roslyn visualizer; J4, J7, J9, J14, J19 (and its look-up of the process), J24, J30, J31 started by the host in place of their absent callers. */
class LaunchProfileAndProcessJobsTest {
  @TempDir lateinit var folder: File

  @Test
  fun `launch profiles become configurations once the solution reports its runnable projects`() {
    File(folder, "Web/Properties").mkdirs()
    File(folder, "Web/Web.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk.Web\"><PropertyGroup><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    File(folder, "Web/Properties/launchSettings.json").writeText("""{"profiles": {"Web": {"commandName": "Project", "applicationUrl": "http://localhost:5123",
      "environmentVariables": {"OUT": "$(TargetDir)"}}, "IIS": {"commandName": "IISExpress"}}}""")
    File(folder, "Web/bin/Debug/net8.0").mkdirs()
    File(folder, "Web/bin/Debug/net8.0/Web").apply { writeText("#!/bin/sh\n"); setExecutable(true) }
    File(folder, "Zed/Zed.csproj").apply { parentFile.mkdirs() }.writeText(File(folder, "Web/Web.csproj").readText())
    File(folder, "Zed/Properties/launchSettings.json").apply { parentFile.mkdirs() }.writeText("{\"profiles\": {")
    val project = ProjectManager.open(folder)
    Startup.runActivities(project)
    val waited = Jobs.run(project, "beforeRun:RiderRunConfigurationReadyWaiterStartupActivity")
    assertTrue(waited.contains("finished") && waited.contains("Web (LaunchSettings)"), waited)
    val made = Jobs.run(project, "runConfigurationType:LaunchSettings")
    assertTrue(made.contains("made on loading the solution: 'Web', valid\n    its editor shows: Project, Target framework, Launch profile, The profile's parameters are set by"), made)
    val profiles = Jobs.run(project, "launchSettingsExtension:BlazorWasmHotReloadLaunchSettingsExtension")
    assertTrue(profiles.contains("profile 'Web' of Web: runs") && profiles.contains("profile 'IIS' of Web: not valid") &&
               profiles.contains("profiles of Zed: none, its launchSettings.json cannot be read"), profiles)
    assertTrue(profiles.contains("ASPNETCORE_URLS=http://localhost:5123\n    OUT=${File(folder, "Web/bin/Debug/net8.0")}${File.separator}\n  started") && profiles.contains("exit code 0"), profiles)
  }

  @Test
  fun `a command line runs through the terminal process handler`() {
    val project = ProjectManager.open(folder)
    File(folder, "A.cs").writeText("// needle\n")
    val ran = run(project, "process:TerminalProcessHandler", "standin.commandLine" to "ls")
    assertTrue(ran.contains("exit code 0") && ran.contains("A.cs"), ran)
  }

  /** The job run with the settings given, which are cleared after. */
  private fun run(project: com.intellij.openapi.project.Project, job: String, vararg settings: Pair<String, String>): String {
    settings.forEach { (key, value) -> System.setProperty(key, value) }
    try {
      return Jobs.run(project, job)
    } finally {
      settings.forEach { System.clearProperty(it.first) }
    }
  }

  @Test
  fun `the Roslyn visualizer shows the tree the backend sends for the open C# file`() {
    File(folder, "App.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk\"><PropertyGroup><OutputType>Exe</OutputType><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    File(folder, "Program.cs").writeText("class Program\n{\n}\n")
    val project = ProjectManager.open(folder)
    Startup.runActivities(project)
    val shown = run(project, "toolWindow:RoslynVisualizer",
                    "standin.roslyn.tree" to "CompilationUnit@0:0-2:1;.ClassDeclaration@0:0-2:1;..IdentifierToken@0:6-0:13;.EndOfFileToken@3:0-3:0")
    assertTrue(shown.contains("with Program.cs open in the editor") && shown.contains("\n  CompilationUnit\n    ClassDeclaration\n    EndOfFileToken"), shown)
  }

  @Test
  fun `a xaml file opens in the split editor with the backend's preview platform, and an attach stops where the debugger worker is missing`() {
    File(folder, "MainWindow.xaml").writeText("<Window xmlns=\"http://schemas.microsoft.com/winfx/2006/xaml/presentation\"/>")
    File(folder, "Wpf.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk\"><PropertyGroup><OutputType>WinExe</OutputType><TargetFramework>net8.0-windows</TargetFramework><UseWPF>true</UseWPF></PropertyGroup></Project>")
    val project = ProjectManager.open(folder)
    Startup.runActivities(project)
    val opened = Jobs.run(project, "fileEditor:XamlSplitTextEditorProvider")
    assertTrue(opened.contains("opened MainWindow.xaml in 'XAML Split Editor'") && opened.contains("XamlSplitEditorToolbar") &&
               opened.contains("'Preview of MainWindow.xaml: Wpf'"), opened)
    val previewOnly = Jobs.run(project, "action:xaml.splitEditor.editorActions.PreviewOnlyAction")
    assertTrue(previewOnly.contains("before: XAML Split Editor of MainWindow.xaml: left/right split [text | 'Preview of MainWindow.xaml: Wpf']") &&
               previewOnly.contains("after:  XAML Split Editor of MainWindow.xaml: 'Preview of MainWindow.xaml: Wpf'"), previewOnly)
    Jobs.run(project, "action:xaml.splitEditor.editorActions.EditorAndPreviewAction")
    val swapped = Jobs.run(project, "action:xaml.splitEditor.editorActions.SwapPreviewAndTextEditor")
    assertTrue(swapped.contains("after:  XAML Split Editor of MainWindow.xaml: left/right split ['Preview of MainWindow.xaml: Wpf' | text]"), swapped)
    val logged = Jobs.run(project, "statistics:XamlEditorCollector")
    assertTrue(logged.contains("layout.change{anonymous_id=${File(folder, "MainWindow.xaml").path.hashCode()}, selectedLayout=PreviewOnly}") &&
               logged.contains("swap.preview.and.editor"), logged)
    val attached = run(project, "attachProfile:DotNetCoreAttachProfile", "standin.attach.pid" to ProcessHandle.current().pid().toString())
    assertTrue(attached.contains("${ProcessHandle.current().pid()}:java") && attached.contains("the worker is attached to process ${ProcessHandle.current().pid()}"), attached)
    val selected = Jobs.run(project, "selectIn:SelectInAssemblyExplorerImpl")
    assertTrue(selected.contains("select MainWindow.xaml"), selected)
    val values = Jobs.run(ProjectManager.open(File(folder, "my app+1").apply { mkdirs() }), "utilities:003_com")
    assertTrue(values.contains("as an identifier: my_app_1"), values)
  }

  @Test
  fun `before an attach the process is looked up again, and one that restarted is attached in its place`() {
    val project = ProjectManager.open(folder).also { Startup.runActivities(it) }
    val runtime = File(folder, "rt/8.0.1/libcoreclr.so").apply { parentFile.mkdirs(); writeBytes(ByteArray(4096)) }
    val java = File(System.getProperty("java.home"), "bin/java").path
    val app = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), HostStartedJobsTest::class.java.name, runtime.path).start()
    try {
      val deadline = System.currentTimeMillis() + 20_000
      while (!File("/proc/${app.pid()}/maps").readText().contains(runtime.path) && System.currentTimeMillis() < deadline) Thread.sleep(50)
      // the process chosen before it restarted: the same program, a pid that runs no more
      val chosen = ProcessInfo(999_999, app.info().commandLine().get(), "java", "", java)
      val profile = DotNetCoreAttachProfile(chosen, PlatformArchitecture.X64)
      val executor = DefaultDebugExecutor.getDebugExecutorInstance()
      val state = profile.getState(executor, ExecutionEnvironment(profile, executor, project, null)) as DotNetCoreAttachProfileState
      runBlocking { state.checkBeforeExecution() }
      assertEquals(app.pid().toInt(), state.processInfo.pid)
    } finally {
      app.destroy()
    }
  }

  @Test
  fun `IIS gets an application the notice browses to, IIS Express profiles are deployed, a new solution becomes a Git repository, and the search listener keeps the preview's items`() {
    File(folder, "Web/Properties").mkdirs()
    File(folder, "Web/Web.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk.Web\"><PropertyGroup><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    File(folder, "Web/Properties/launchSettings.json").writeText(
      """{"iisSettings": {"iis": {"applicationUrl": "http://localhost/Web"}, "iisExpress": {"applicationUrl": "http://localhost:5123", "sslPort": 44300}},
         "profiles": {"IIS Express": {"commandName": "IISExpress"}}}""")
    File(folder, "Classic/Classic.csproj").apply { parentFile.mkdirs() }.writeText("<Project><ProjectExtensions><IISUrl>http://localhost/Classic</IISUrl></ProjectExtensions></Project>")
    File(folder, "Bad/Bad.csproj").apply { parentFile.mkdirs() }.writeText("<Project><ProjectExtensions><IISUrl>not a url</IISUrl></ProjectExtensions></Project>")
    val project = ProjectManager.open(folder)
    Startup.runActivities(project)
    val created = Jobs.run(project, "iis:IisApplicationService")
    assertTrue(created.contains("Bad.csproj: done; notified: ERROR 'Unable to create the virtual directory' The application URL is not valid"), created)
    for (app in listOf("Classic", "Web"))
      assertTrue(created.contains("$app.csproj: done; notified: INFORMATION 'Virtual directory was created'\n  pressed 'Browse the Application': the browser opens http://localhost/$app") &&
                 created.contains("the IIS worker (IIS AppPool\\DefaultAppPool) to ${File(folder, app).path}") && created.contains("APP \"Default Web Site/$app\""), created)
    val debugged = Jobs.run(project, "iisExpress:IisExpressDebugProfileState")
    assertTrue(debugged.contains("IIS Express configurations: Web: IIS Express") && debugged.contains("ready to start: none") &&
               debugged.contains("applicationUrl=http://localhost:5123, sslPort=44300"), debugged)
    val repository = Jobs.run(project, "newSolution:RepositoryInitializer")
    assertTrue(repository.contains("created") && File(folder, ".gitignore").readText().contains("obj/"), repository)
    File(folder, "A.cs").writeText("class A {}\n")
    File(folder, "B.txt").writeText("notes\n")
    val listened = Jobs.run(project, "searchEverywhereListener:RiderPreviewPropagatingSearchListener")
    assertTrue(listened.contains("items kept for the preview: \n  RiderRecentFilesSEContributor: ${File(folder, "A.cs").path}"), listened)
  }
}
