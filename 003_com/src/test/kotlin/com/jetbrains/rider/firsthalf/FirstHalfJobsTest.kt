package com.jetbrains.rider.firsthalf

import com.intellij.find.FindModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rider.environmentSetup.unarchived
import com.jetbrains.rider.ideaInterop.find.RiderFindModelExtension
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import standin.Startup
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** Runs the job with the settings set for its run only. */
internal fun run(project: Project, id: String, vararg settings: Pair<String, String>): String {
  settings.forEach { (k, v) -> System.setProperty(k, v) }
  try {
    return Jobs.run(project, id)
  } finally {
    settings.forEach { System.clearProperty(it.first) }
  }
}

/** The first half's jobs (003A.J1 to J5, J11, J12, J13, J23 to J35) as the stand-in host starts them. */
class FirstHalfJobsTest {
  @TempDir lateinit var folder: File

  private val profiles = "standin.cleanup.profiles" to "full*=Built-in: Full Cleanup,reformat=Built-in: Reformat Code"

  /** A solution of one project with two C# files, loaded as the host loads it. */
  private fun project(): Project {
    folder.resolve("App").mkdirs()
    folder.resolve("App/App.csproj").writeText("<Project><PropertyGroup><OutputType>Exe</OutputType><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    folder.resolve("App/Api.cs").writeText("namespace App {\n  public class ApiClient {\n    public string Url = \"http://localhost:5000/api/orders\";\n  }\n}\n")
    folder.resolve("App/Program.cs").writeText("class Program {\n  static void Main() { new App.ApiClient(); Get(\"/api/orders/7\"); }\n}\n")
    return ProjectManager.open(folder).also { Startup.runActivities(it) }
  }

  @Test
  fun `J1 the preloaded configurator takes the platform's extensions out and swaps two settings pages`() {
    val result = Jobs.run(project(), "preload:RiderExtensionsConfigurator")
    assertTrue(result.contains("org.jetbrains.webServerRootsProvider: org.jetbrains.builtInWebServer.DefaultWebServerRootsProvider") &&
               result.contains("settings pages swapped: editor.preferences.smartKeys_rider 'Typing Assistance'") &&
               result.contains("preferences.intentionPowerPack 'Context Actions'"), result)
  }

  @Test
  fun `J2 a commit check sends the committed project files to the backend, whose error stops the commit, and the profile link picks a profile`() {
    val project = project()
    val check = run(project, "checkin:RiderReformatCheckinHandlerFactory", "standin.commit.options" to "on", "standin.commit.files" to "App/Api.cs",
                    "standin.cleanup.result" to "error:Api.cs is read-only")
    assertTrue(check.contains("commit stopped: Api.cs is read-only\n  sent to the backend: items [") && check.contains("Api.cs], profile ''"), check)
    val link = run(project, "codeCleanup:RiderCommitCleanupProfileOption", profiles)
    assertTrue(link.contains("menu: Built-in: Full Cleanup (checked), Built-in: Reformat Code") &&
               link.endsWith("picked 'Built-in: Reformat Code': link now 'Cleanup with 'Reformat Code' profile', commit profile stored: reformat"), link)
  }

  @Test
  fun `J3 in a C# editor the action flips the backend's parameter hints`() {
    val result = Jobs.run(project(), "action:RiderToggleParameterHints")
    assertTrue(result.contains("performed, shown as 'Disable hints', now 'Enable hints'"), result)
  }

  @Test
  fun `J4 J5 J35 cleanup sends the files with the backend's default profile and logs it, the editor's profile goes back to the panel`() {
    folder.resolve("App/App.xml").apply { parentFile.mkdirs() }.writeText("<app xmlns:a=\"urn:a\" xmlns:b=\"urn:b\"><a:item/></app>\n")
    val project = project()
    val reformat = run(project, "codeCleanup:cleanupCode", profiles, "standin.cleanup.profile.reformat" to "ReformatCode", "standin.cleanup.profile" to "reformat",
                       "standin.cleanup.result" to "success")
    assertTrue(reformat.contains("frontend steps [ReformatCode]: done: Success") && !reformat.contains("changed on the frontend"), reformat)
    val cleanup = run(project, "codeCleanup:cleanupCode", profiles, "standin.cleanup.profile.full" to "OptimizeImports,ReformatCode", "standin.cleanup.result" to "success")
    assertTrue(cleanup.contains("with profile 'full' (Built-in: Full Cleanup), frontend steps [OptimizeImports, ReformatCode]: done: Success") &&
               cleanup.contains("Program.cs") && cleanup.contains("changed on the frontend: App/App.xml: <app xmlns:a=\"urn:a\"><a:item/></app>") &&
               cleanup.contains("statistics logged: rider.code.cleanup: invoked{invocation=Action"), cleanup)
    val panel = run(project, "codeCleanup:createCleanupProfilesEditor", profiles, "standin.settings.choose" to "Built-in: Reformat Code")
    assertTrue(panel.contains("list enabled, selected Built-in: Full Cleanup, its steps []\n") &&
               panel.contains("(the user picked 'Built-in: Reformat Code'): profiles [Built-in: Full Cleanup, Built-in: Reformat Code], list enabled, selected Built-in: Reformat Code"), panel)
  }

  @Test
  fun `J11 J12 the SSH host is this machine, whose missing tools are downloaded, uploaded and started, and its dotnet process listed and attached to`() {
    val project = project()
    val runtime = folder.resolve("rt/8.0.1/libcoreclr.so").apply { parentFile.mkdirs(); writeBytes(ByteArray(4096)) }
    val app = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", System.getProperty("java.class.path"), HostStartedJobsTest::class.java.name, runtime.path).start()
    val tools = standin.OutsidePrograms.folder.resolve("debugger-tools")
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      val file = tools.resolve(exchange.requestURI.path.removePrefix("/"))
      if (file.isFile) exchange.sendResponseHeaders(200, file.length()) else exchange.sendResponseHeaders(404, -1)
      if (file.isFile) exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
      exchange.close()
    }
    server.start()
    val user = System.getProperty("user.home")
    // A home folder whose name holds a space, as a Mac user's folder may.
    System.setProperty("user.home", folder.resolve("the home").apply { mkdirs() }.path)
    try {
      val pid = app.pid()
      while (!File("/proc/$pid/maps").readText().contains(runtime.path)) Thread.sleep(50)
      val result = run(project, "sshAttach:MsClrRemoteAttachableHolder", "standin.ssh.host" to "127.0.0.1", "standin.attach.pid" to "$pid",
                       "rider.remote.debugger.tools.url" to "http://127.0.0.1:${server.address.port}")
      assertTrue(result.contains("debugger tools there: ToolsMissing\nupload: Ok\n.NET processes: ") && result.contains("\n  $pid X64 GenericCoreClrRuntime:8.0.1 java") &&
                 result.contains("the worker is attached to process $pid"), result)
      assertTrue(app.isAlive)
    } finally {
      System.setProperty("user.home", user)
      server.stop(0)
      app.destroy()
    }
    assertTrue(run(project, "sshAttach:MsClrRemoteAttachableHolder", "standin.ssh.host" to "no-such-host.invalid").contains("not reached: Unknown host"))
  }

  @Test
  fun `J23 J24 J25 the published lists are read, and the SDK is downloaded, its signature checked and installed`() {
    val server = File(javaClass.getResource("/environment/KEYS")!!.toURI()).parentFile.toURI().toString()
    val home = folder.resolve("home")
    val user = System.getProperty("user.home")
    System.setProperty("user.home", home.path)
    try {
      val settings = arrayOf("rider.download.redirect" to listOf("https://download.jetbrains.com/resources/dotnet/releases/", "https://download.jetbrains.com/KEYS",
                                                                 "https://download.jetbrains.com/rider/RiderSDKs/", "https://downloads.example/")
                                                           .joinToString(",") { "$it=" + server + if (it.endsWith("KEYS")) "KEYS" else "" },
                             "standin.pgp.masterKey" to server.removePrefix("file:") + "master.asc")
      val project = project()
      val analysis = run(project, "environment:EnvironmentAnalyzer", *settings)
      assertTrue(analysis.contains("DotNetCore(installed=") && analysis.contains("latest=8.0.404)"), analysis)
      val install = run(project, "environment:NetSdkInstaller", *settings)
      assertTrue(install.contains(".NET SDK 8.0.404 is installed\n  ~/.dotnet/sdk holds: 8.0.404") &&
                 install.contains("statistics logged: rider.net.sdk.installer: installation.succeeded"), install)
    } finally {
      System.setProperty("user.home", user)
    }
  }

  @Test
  fun `J25 the downloaded key ring and an unpacked archive are handed back while they exist`() {
    val server = File(javaClass.getResource("/environment/KEYS")!!.toURI()).parentFile.toURI().toString()
    val zip = folder.resolve("tools.zip")
    java.util.zip.ZipOutputStream(zip.outputStream()).use { it.putNextEntry(java.util.zip.ZipEntry("a.txt")); it.write(1) }
    System.setProperty("rider.download.redirect", "https://downloads.vendor.example/KEYS=${server}KEYS")
    try {
      kotlinx.coroutines.runBlocking {
        assertTrue(com.jetbrains.rider.environmentSetup.pgpKeyRingFile().isFile)
        assertTrue(zip.unarchived().resolve("a.txt").isFile)
      }
    } finally {
      System.clearProperty("rider.download.redirect")
    }
  }

  @Test
  fun `J26 J28 the backend finds the folder's declarations, and the classifier shows them with their files`() {
    val project = project()
    val symbols = run(project, "searchEverywhere:RiderGotoSymbolContributorFactory", "standin.search.pattern" to "AC")
    assertTrue(symbols.endsWith("found 1: ApiClient (class, Api.cs:2)"), symbols)
    val classified = run(project, "searchEverywhereClassifier:RiderSearchEverywhereClassifier", "standin.search.pattern" to "Api")
    assertTrue(classified.contains("ApiClient (class, Api.cs:2): class=true, symbol=true, file=${folder.path}/App/Api.cs, renderer=JPanel"), classified)
  }

  @Test
  fun `J27 J29 files outside the solution are found everywhere only, the go-to host resolves the model's documents, a preview is logged`() {
    val project = project()
    folder.resolve("notes.txt").writeText("not in the solution")
    assertTrue(run(project, "gotoFile:RiderGotoFileItemProvider", "standin.search.pattern" to "notes").contains("0 files"))
    assertTrue(run(project, "gotoFile:RiderGotoFileItemProvider", "standin.search.pattern" to "notes", "standin.goto.everywhere" to "true").contains("1 files"))
    val host = Jobs.run(project, "gotoHost:RiderGotoHost")
    assertTrue(Regex("document \\d+:${folder.path}/App/Api.cs is in ${folder.path}/App/Api.cs").containsMatchIn(host), host)
    assertTrue(run(project, "gotoHost:RiderGotoHost", "standin.goto.document" to "99:Nope.cs").endsWith("document 99:Nope.cs is in no file of the workspace model"))
    val preview = Jobs.run(project, "searchEverywherePreview:RiderPreviewListener")
    assertTrue(preview.contains("rider.searchEverywhere.preview: data.ready"), preview)
  }

  @Test
  fun `J30 xaml files get the registered xaml type`() {
    assertTrue(Jobs.run(ProjectManager.open(folder), "fileType:Xaml").startsWith("'file.xaml' is of type Xaml (XAML file), default extension 'xaml', language Xaml"))
  }

  @Test
  fun `J31 a search outside an external scope adds no files`() {
    val project = ProjectManager.open(folder)
    val found = mutableListOf<Any>()
    assertFalse(RiderFindModelExtension().iterateAdditionalFiles(FindModel(), project) { found += it; true })
    assertTrue(found.isEmpty())
  }

  @Test
  fun `J32 typing in the Alt+Enter menu lists the matching actions`() {
    val result = run(project(), "altEnter:GotoActionMenuModel", "standin.altEnter.search" to "solution filter")
    assertTrue(result.contains("2 items\n  Remove from Solution Filter\n  Save as Solution Filter"), result)
  }

  @Test
  fun `J33 the backend's search for a URL path finds the URL strings of the project files, a variable segment matching any`() {
    val result = run(project(), "solutionListener:EndpointsFinderHost.Listener", "standin.urlPath" to "api/orders/{id}")
    assertTrue(result.contains("'api/orders/{id}': 1 references\n  project model item") && result.endsWith("line 2: static void Main() { new App.ApiClient(); Get(\"/api/orders/7\"); }"), result)
  }

  @Test
  fun `J34 an asset set excludes what left the disk and includes new files, and a command's failure is logged`() {
    val set = folder.resolve("Assets.xcassets/AppIcon.appiconset").apply { mkdirs() }
    set.resolve("Contents.json").writeText("{}")
    set.resolve("icon.png").writeText("")
    val log = java.io.ByteArrayOutputStream()
    val stdout = System.out
    System.setOut(java.io.PrintStream(log, true))
    val result = try {
      run(ProjectManager.open(folder), "xcAssets:synchronizeFileWithWorkspaceModel", "standin.xcassets.model" to "Contents.json,old.png")
    } finally {
      System.setOut(stdout)
    }
    assertTrue(result.contains("exclude sent: RdExcludeItemsCommand(itemIds=[3])") && result.contains("AppIcon.appiconset/icon.png"), result)
    // the stand-in backend answers no command: each background command reports its failure
    assertTrue(log.toString().contains("[WARN] com.jetbrains.rider.util.idea: Exclude item failed"), log.toString())
  }

  @Test
  fun `J13 a breakpoint on code is fitted to the line and one on a blank line is removed`() {
    folder.resolve("A.cs").writeText("class A {\n  void M() {\n    var x = 1;\n\n  }\n}\n")
    val project = ProjectManager.open(folder)
    val result = run(project, "breakpoints:BreakpointsValidatorListener", "standin.breakpoints" to "A.cs:3,A.cs:4")
    assertTrue(result.contains("A.cs:3: kept, Line Breakpoints at line 3, variant line 3 [27, 37)"), result)
    assertTrue(result.contains("A.cs:4: removed"), result)
  }
}
