package com.jetbrains.rider.firsthalf

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rider.debugger.editAndContinue.DotNetHotReloadSession
import com.jetbrains.rider.debugger.editAndContinue.DotNetRunHotReloadProcess
import com.jetbrains.rider.debugger.editAndContinue.DynamicHotReloadProcess
import com.jetbrains.rider.model.BackendHotReloadManagerModel
import com.jetbrains.rider.model.BackendHotReloadSessionModel
import com.jetbrains.rider.model.BackendRuntimeHotReloadService
import com.jetbrains.rider.model.HotReloadAgentConnectionState
import com.jetbrains.rider.model.RdPreparedHotReloadProcess
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File
import java.net.ServerSocket

/** The first half's jobs that the stand-in host starts in the place of a caller outside the tree (003A.J6 to J10, J14 to J22). */
class HostStartedJobsTest {
  @TempDir lateinit var folder: File

  private fun project(dir: File = folder): Project {
    dir.resolve("A.cs").apply { parentFile.mkdirs() }.writeText("class A {}\n")
    return ProjectManager.open(dir)
  }

  @Test
  fun `J6 J7 J8 a worker on the port gets a debug session, a thread dump it asks for, and a handler that ends with the target's exit code`() {
    ServerSocket(0).use { worker ->
      val pid = ProcessHandle.current().pid()
      val result = run(project(), "debugWorker:RiderDebuggerWorkerConnector", "standin.debugger.port" to "${worker.localPort}", "standin.debugger.exitCode" to "3",
                       "standin.debugger.dump" to "the target hangs", "standin.debugger.dumpDir" to folder.resolve("dumps").path, "standin.attach.pid" to "$pid")
      assertTrue(result.contains("started with DotNetDebugProcess") && result.contains("terminated=true, exit code 3"), result)
      assertTrue(result.contains("written to ${folder.resolve("dumps")}/threads-$pid-") && result.contains(": the target hangs\nthread $pid: "), result)
    }
  }

  @Test
  fun `J10 J16 J18 the bundled worker starts the app a launch profile names, and attaches to a running dotnet process`() {
    folder.resolve("App/Properties").mkdirs()
    folder.resolve("App/App.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk.Web\"><PropertyGroup><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    folder.resolve("App/Properties/launchSettings.json").writeText("""{"profiles": {"App": {"commandName": "Project"}}}""")
    folder.resolve("App/bin/Debug/net8.0").mkdirs()
    folder.resolve("App/bin/Debug/net8.0/App").apply { writeText("#!/bin/sh\nexit 3\n"); setExecutable(true) }
    val project = project().also { standin.Startup.runActivities(it) }
    val dotnet = "rider.dotnet.path" to standin.OutsidePrograms.folder.resolve("dotnet").path
    val debugged = run(project, "runner:LaunchSettingsDebugRunner", dotnet)
    assertTrue(debugged.contains("process DebuggerWorkerProcessHandler, which ended with exit code 3\ndebug session 'App' with DotNetDebugProcess"), debugged)
    val runtime = folder.resolve("rt/8.0.1/libcoreclr.so").apply { parentFile.mkdirs(); writeBytes(ByteArray(4096)) }
    val app = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", System.getProperty("java.class.path"), HostStartedJobsTest::class.java.name, runtime.path).start()
    try {
      val pid = app.pid().toString()
      val deadline = System.currentTimeMillis() + 20_000
      while (!File("/proc/$pid/maps").readText().contains(runtime.path) && System.currentTimeMillis() < deadline) Thread.sleep(50)
      val attached = run(project, "attach:MsClrAttachProvider", "standin.attach.pid" to pid)
      assertTrue(attached.contains("': .NET debugger\ndebug session '$pid:java'") && attached.endsWith("the worker is attached to process $pid\nstopped: the process handler detached"), attached)
      val started = run(project, "appStarter:attach", "standin.appStarter.args" to "$pid ${folder.path}")
      assertTrue(started.startsWith("starter 'attach' answered exit code 0\n") && started.contains("the worker is attached to process $pid"), started)
      assertTrue(app.isAlive)
    } finally {
      app.destroy()
    }
    assertTrue(run(project, "appStarter:attach", "standin.appStarter.args" to "999999 ${folder.path}").endsWith("no process 999999, so nothing is attached"))
  }

  companion object {
    /** A small .NET process stand-in for the attach tests: it maps the runtime library it is given, as a .NET app does, and waits. */
    @JvmStatic
    fun main(args: Array<String>) {
      val mapped = java.io.RandomAccessFile(args[0], "r").use { it.channel.map(java.nio.channels.FileChannel.MapMode.READ_ONLY, 0, 4096) }
      Thread.sleep(60_000)
      println(mapped.capacity())
    }
  }

  @Test
  fun `J14 J15 J17 the hot reload session applies to the run's process what Roslyn built, the agent reports its page socket, and without a Program Files folder nothing is installed`() {
    folder.resolve("App.csproj").writeText("<Project><PropertyGroup><OutputType>Exe</OutputType><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    folder.resolve("bin/Debug/net8.0/App").apply { parentFile.mkdirs(); writeText("#!/bin/sh\nexec sleep 60\n"); setExecutable(true) }
    val project = project().also { standin.Startup.runActivities(it) }
    val hotReload = run(project, "hotReload:DotNetHotReloadSession", "standin.hotReload.build" to "Succeeded")
    assertTrue(hotReload.startsWith("hot reload session: Roslyn hot reload manager ready, session open\nthe run starts App (process ") &&
               Regex("apply with 1 processes \\[\\d+]: Applied$").containsMatchIn(hotReload), hotReload)
    val failed = run(project, "hotReload:DotNetHotReloadSession", "standin.hotReload.build" to "Failed:CS1002 Semicolon expected")
    assertTrue(failed.endsWith(": BuildFailed [CS1002 Semicolon expected]"), failed)
    val dotnet = "rider.dotnet.path" to standin.OutsidePrograms.folder.resolve("dotnet").path
    val agent = run(project, "browserRefresh:BrowserRefreshAgentManager", dotnet)
    assertTrue(agent.contains("net8.0 started: BrowserRefreshAgentHost, pages connect to ws://127.0.0.1:"), agent)
    val web = folder.resolve("web")
    web.resolve("Web.csproj").apply { parentFile.mkdirs() }.writeText("<Project Sdk=\"Microsoft.NET.Sdk.Web\"><PropertyGroup><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    web.resolve("bin/Debug/net8.0/Web").apply { parentFile.mkdirs(); writeText("#!/bin/sh\nexec sleep 60\n"); setExecutable(true) }
    val webProject = project(web).also { standin.Startup.runActivities(it) }
    val pushed = run(webProject, "hotReload:DotNetHotReloadSession", "standin.hotReload.build" to "Succeeded", dotnet)
    assertTrue(pushed.contains("and its browser refresh agent") && pushed.endsWith(": Applied\nthe page connected to the agent got: deltas 1, updated"), pushed)
    val none = run(webProject, "hotReload:DotNetHotReloadSession", "standin.hotReload.build" to "Failed:CS1002 Semicolon expected", dotnet)
    assertTrue(none.endsWith("the page connected to the agent got: error"), none)
    val jit = run(project, "jitDebugger:JITDebuggerUtils", "standin.jit.install" to "true")
    assertTrue(jit.contains("the part's set: false") && jit.contains("outdated: false\ninstall: Cannot get the path of the local application data folder"), jit)
  }

  @Test
  fun `J14 a process that a debug session takes over is prepared again in the session`() {
    val session = BackendHotReloadSessionModel().apply {
      prepareRuntimeProcess.set { _, pipe -> RdPreparedHotReloadProcess(pipe.length, HotReloadAgentConnectionState.Connected, BackendRuntimeHotReloadService()) }
    }
    val manager = Property<BackendHotReloadManagerModel?>(BackendHotReloadManagerModel().apply { createSession.set { _, _ -> session } })
    val process = runBlocking {
      DynamicHotReloadProcess.create(project(), Lifetime.Eternal, SynchronousScheduler, DotNetRunHotReloadProcess("a", Lifetime.Eternal), manager)
        .also { it.override(Lifetime.Eternal, DotNetRunHotReloadProcess("bb", Lifetime.Eternal)) }
    }
    assertEquals(DotNetHotReloadSession.ProcessState.Ready to 2, process.state.value to process.getProcessId())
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
      step Parse StepThrough
      step Compute Normal
      step current 1
      """.trimIndent())
    val project = project()
    assertTrue(Jobs.run(project, "debuggerView:updateActiveThreadOnFrameChanged").endsWith("of thread 'Worker': the worker's active thread was null, now 7"))
    val frames = Jobs.run(project, "debuggerView:StackFramesWithFoldingStateCache")
    assertTrue(frames.contains("hidden: Program.Main, [external code: Task.Wait, Monitor.Wait]\n  after the setting is flipped (library frames shown): Program.Main, Task.Wait"), frames)
    val graph = Jobs.run(project, "debuggerView:TasksGraphBuilder")
    assertTrue(graph.contains("TaskNode 10: Worker.Step (async); waits for [11]"), graph)
    assertTrue(Jobs.run(project, "debuggerView:DotNetStackFramePinToTopAdviceMapProviderImpl").endsWith("\n  order: Customer, Total"))
    val step = Jobs.run(project, "debuggerView:RiderSmartStepIntoUtils")
    assertTrue(step.contains("\n  1 Compute: (no description)\n") && step.endsWith(": the worker is asked to step into 0 Parse"), step)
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
  fun `J20 an Apple target framework makes an iOS project, whose app must be built and a Mac connected`() {
    folder.resolve("App").mkdirs()
    folder.resolve("App/App.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk\"><PropertyGroup><TargetFramework>net8.0-ios</TargetFramework><OutputType>Exe</OutputType></PropertyGroup></Project>")
    val project = project().also { standin.Startup.runActivities(it) }
    val noMac = run(project, "runner:IOSProgramRunner", "standin.ios.macAgent" to "mac.invalid")
    assertTrue(noMac.contains("'mac.invalid': not reached") && noMac.endsWith("with Run: not started: No Mac is connected: connect to a Mac agent to deploy iOS applications"), noMac)
    val result = run(project, "runner:IOSDebugRunner", "standin.ios.simulators" to "iPad Air:iPad:iOS 17.4")
    assertTrue(result.contains("the device picker shows iPad Air (Simulator)") && result.endsWith("with Debug: not started: Cannot find the app App"), result)
  }

  @Test
  fun `J21 J22 a WebAssembly profile's host starts under the debugger with its agent and hub, and its browser starts before the client sessions it makes`() {
    folder.resolve("Client/Properties").mkdirs()
    folder.resolve("Client/Client.csproj").writeText("<Project Sdk=\"Microsoft.NET.Sdk.BlazorWebAssembly\"><PropertyGroup><TargetFramework>net8.0</TargetFramework></PropertyGroup></Project>")
    folder.resolve("Client/Properties/launchSettings.json").writeText("""{"profiles": {"Client": {"commandName": "Project", "launchBrowser": true, "applicationUrl": "http://localhost:5123",
      "inspectUri": "{wsProtocol}://{url.hostname}:{url.port}/_framework/debug/ws-proxy?browser={browserInspectUri}"}}}""")
    folder.resolve("Client/bin/Debug/net8.0/Client").apply { parentFile.mkdirs(); writeText("#!/bin/sh\nexec sleep 60\n"); setExecutable(true) }
    val project = project().also { standin.Startup.runActivities(it) }
    val browser = folder.resolve("no-browser/chromium")
    val settings = arrayOf("rider.dotnet.path" to standin.OutsidePrograms.folder.resolve("dotnet").path, "standin.debugger.newWasm" to "true",
                           "rider.browsers" to "chromium=$browser")
    val host = run(project, "runner:WasmHostDebugRunner", *settings)
    assertTrue(host.contains("'Client' with Debug: not started: Cannot run program \"$browser\""), host)
    val client = run(project, "runner:WasmClientDebugRunner", *settings)
    assertTrue(client.contains("takes the profiles that a run of WasmHostDebugRunner makes\n'Client' with Debug: not started: Cannot run program"), client)
  }
}
