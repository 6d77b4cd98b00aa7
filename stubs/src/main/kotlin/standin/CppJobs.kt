// Stand-in host: plays the callers of the native-debugging part that are not in the tree (the C++ project run configuration with its launch profiles, the core-dump and debug-launch run configurations, the .NET debugger's mixed-mode start and its evaluation caller) and hands the part's classes what those callers would; the native debugger runs on this machine's processes (see the stand-in driver).
package standin

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.intellij.util.execution.ParametersListUtil
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.mixedmode.XMixedModeCombinedDebugProcess
import com.intellij.xdebugger.impl.mixedmode.XMixedModeSuspendContext
import com.intellij.xdebugger.mixedMode.XMixedModeProcessesConfiguration
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrSuspendContext
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rider.model.CustomAttribute
import com.jetbrains.rider.model.Key
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.ProjectPropertyValue
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.RunnableProjectKind
import com.jetbrains.rider.model.debuggerWorker.DotNetCoreAttachStartInfo
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.model.debuggerWorker.ExecutionContextProxy
import com.jetbrains.rider.model.debuggerWorker.FrameProxy
import com.jetbrains.rider.model.debuggerWorker.ThreadProxy
import com.jetbrains.rider.model.runnableProjectsModel
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.TimeUnit
import javax.swing.JScrollPane
import javax.swing.JTable
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * What the run supplies: -Dstandin.process.command (the program a debug launch starts, default `sleep 60`);
 * -Dstandin.attach.pid (the process a mixed-mode session or the .dSYM promotion's session attaches to; default a new `sleep 60`);
 * -Dstandin.coredump, -Dstandin.coredump.exe, -Dstandin.coredump.searchPaths (a,b; default the project folder's first
 * `core*` file); -Dstandin.cpp.project (default the folder's first `.vcxproj`), -Dstandin.cpp.configuration (Debug),
 * -Dstandin.cpp.platform (x64), -Dstandin.cpp.output (the project's built program) and -Dstandin.cpp.macros
 * (`Name=value;...`, what the backend answers when asked for the project's properties; unset: no answer),
 * -Dstandin.cpp.settings (a run configuration's stored settings: `<configuration project="...">` with the profile's `<parameters>`);
 * -Dstandin.frame.function and -Dstandin.managed.top (see [EvaluationDecoratorJob]).
 */
object CppJobs {
  private const val P = "com.jetbrains.rider.cpp."

  fun jobs(): List<Job> {
    val plugin = Host.extensions(LaunchProfileJob.ep).firstOrNull()?.plugin ?: return emptyList()
    val jobs = ArrayList<Job>()
    jobs += Job("cppCoreDump:RiderCppCoreDumpDebugProcess", plugin) { p -> coreDump(p) }
    jobs += Job("cppMacSymbols:UseMacDebugSymbolsPromoter", plugin) { p -> macSymbols(p) }
    for (s in Host.projectServices) when (s.serviceInterface) {
      "com.jetbrains.rider.debugger.mixed.mode.MixedModeDebugProcessStarter" -> jobs += Job("mixedModeStart:" + s.implementation.substringAfterLast('.'), s.plugin) { p -> mixedModeStart(p) }
      "com.jetbrains.rider.debugger.mixed.mode.MixedModeMonoCanStopHereChecker" -> jobs += Job("mixedModeStopFilter:" + s.implementation.substringAfterLast('.'), s.plugin) { p -> stopFilter(p) }
    }
    return jobs
  }

  private fun cls(name: String): Class<*> = Instances.loadClass(name)

  /** A new instance of [name] made by the constructor that takes exactly [args]. */
  fun make(name: String, vararg args: Any?): Any {
    val c = cls(name).constructors.first { it.parameterCount == args.size && it.parameterTypes.zip(args).all { (t, a) -> a == null || box(t).isInstance(a) } }
    return unwrap { c.newInstance(*args) }
  }

  private fun box(t: Class<*>): Class<*> = if (!t.isPrimitive) t else when (t) {
    Integer.TYPE -> Integer::class.java; java.lang.Long.TYPE -> java.lang.Long::class.java; java.lang.Boolean.TYPE -> java.lang.Boolean::class.java; else -> t
  }

  fun call(target: Any, name: String, vararg args: Any?): Any? {
    val m = target.javaClass.methods.first { it.name == name && it.parameterCount == args.size }
    return unwrap { m.invoke(target, *args) }
  }

  private fun <T> unwrap(action: () -> T): T = try { action() } catch (e: InvocationTargetException) { throw e.targetException }

  /** Calls a suspending member, as a Kotlin caller would. */
  suspend fun callSuspend(target: Any, name: String, vararg args: Any?): Any? {
    val m = target.javaClass.methods.first { it.name == name && it.parameterCount == args.size + 1 }
    return suspendCoroutineUninterceptedOrReturn { cont -> unwrap { m.invoke(target, *args, cont) } }
  }

  private fun parameters(configuration: Any) = object : RunParameters() {
    override val debuggerDriverConfiguration = configuration as DebuggerDriverConfiguration
  }

  private var sessionIds = 0L

  /** Polls [condition] every 50 ms for at most [millis]; whether it came true. */
  fun waitUntil(millis: Long, condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + millis
    while (!condition()) {
      if (System.currentTimeMillis() > deadline) return false
      Thread.sleep(50)
    }
    return true
  }

  private fun modulesTable(session: XDebugSessionImpl): JTable? =
    FrontendBackend.onEdt { (session.ui.findContent("MODULES_VIEW")?.component as? JScrollPane)?.viewport?.view as? JTable }

  /** Whether the Modules tab's symbol requests have their collector, which drops what is asked before it runs. */
  private fun collectorRuns(table: JTable): Boolean {
    val provider = table.javaClass.getDeclaredField("cidrSymbolsProvider").apply { isAccessible = true }.get(table)
    val flow = provider.javaClass.getDeclaredField("myFlow").apply { isAccessible = true }.get(provider) as kotlinx.coroutines.flow.MutableSharedFlow<*>
    return flow.subscriptionCount.value > 0
  }

  /**
   * Starts a native debug session as the run configuration's runner would; once its Modules tab collects symbol requests, the
   * debugger is started ([beforeStart] first) and the session reported.
   */
  private fun nativeSession(project: Project, name: String, beforeStart: (CidrDebugProcess) -> Unit = {},
                            process: (XDebugSession) -> XDebugProcess): Pair<CidrDebugProcess, String> {
    val session = FrontendBackend.onEdt {
      XDebuggerManager.getInstance(project).startSessionAndShowTab(name, null, null, false, object : XDebugProcessStarter() {
        override fun start(session: XDebugSession): XDebugProcess = process(session)
      })
    } as XDebugSessionImpl
    val debugProcess = session.debugProcess as CidrDebugProcess
    waitUntil(10_000) { modulesTable(session)?.let { collectorRuns(it) } == true }
    val out = StringBuilder("debug session '$name' (${debugProcess.javaClass.simpleName}), tabs: " +
                            session.ui.contents.joinToString { it.displayName + (if (it.isCloseable) "" else " (fixed)") })
    beforeStart(debugProcess)
    val failure = runCatching { call(cls(P + "debugger.RiderCppDebugProcessStarter").getField("INSTANCE").get(null), "startProcess", debugProcess) }.exceptionOrNull()
    out.append("\n" + if (failure == null) "the debugger started" else "the debugger did not start: ${failure.message}")
    return debugProcess to out.toString()
  }

  /** The stop the session shows, with the top frames of the stopped thread. */
  private fun stop(process: CidrDebugProcess, frames: Int): String {
    val context = process.session.suspendContext as? CidrSuspendContext ?: return "running"
    val top = runCatching { process.postCommand { d -> d.getFrames(context.stopPlace.thread, 0, frames).list }.get(30, TimeUnit.SECONDS) }.getOrNull().orEmpty()
    return "suspended (${context.cause ?: "stopped"}) in ${context.stopPlace.thread}" + top.joinToString("") { "\n  $it" }
  }

  /** The threads of the stopped process, with the top frame of each. */
  private fun threads(process: CidrDebugProcess): String = runCatching {
    process.postCommand { d -> d.threads.map { t -> "$t: ${d.getFrames(t, 0, 1).list.firstOrNull() ?: "no frames"}" } }.get(30, TimeUnit.SECONDS)
  }.fold({ "threads:" + it.joinToString("") { t -> "\n  $t" } }, { "threads not read: ${it.message}" })

  /** The Modules tab's rows once they have not changed for a second. */
  private fun modulesTab(process: CidrDebugProcess): String {
    val table = modulesTable(process.session as XDebugSessionImpl) ?: return "no Modules tab"
    var rows: List<List<Any?>> = emptyList()
    var since = System.currentTimeMillis()
    waitUntil(30_000) {
      val now = FrontendBackend.onEdt { (0 until table.rowCount).map { r -> (0 until table.columnCount).map { table.getValueAt(r, it) } } }
      if (now != rows) { rows = now; since = System.currentTimeMillis() }
      rows.isNotEmpty() && System.currentTimeMillis() - since >= 1000
    }
    return "Modules tab (${(0 until table.columnCount).joinToString { table.getColumnName(it) }}):" +
           rows.joinToString("") { r -> "\n  ${r[3]}. ${r[0]}  ${r[1]}  symbols: ${r[2].toString().ifEmpty { "none" }}" }
  }

  private fun trackedModules(process: CidrDebugProcess) =
    cls(P + "debugger.modulesView.ProcessUtilsFuncsKt").getMethod("getModules", CidrDebugProcess::class.java).invoke(null, process) as ViewableList<*>

  /** A core-dump run configuration's settings, stored and read back, then its debug session. */
  fun coreDump(project: Project): String {
    val dump = System.getProperty("standin.coredump") ?: File(project.basePath!!).listFiles().orEmpty().filter { it.isFile && it.name.startsWith("core") }.minOfOrNull { it.path }
               ?: return "no core dump: set -Dstandin.coredump or put a core* file in ${project.basePath}"
    val settings = make(P + "run.configurations.debugger.RiderCppCoreDumpConfigurationParameters", dump, System.getProperty("standin.coredump.exe") ?: "",
                        System.getProperty("standin.coredump.searchPaths")?.split(',') ?: emptyList<String>())
    val element = org.jdom.Element("configuration")
    call(settings, "writeExternal", element)
    val read = call(settings.javaClass.getField("Companion").get(null), "createEmpty")!!
    call(read, "readExternal", element)
    val debugParameters = make(P + "debugger.RiderCppCoreDumpDebugParameters", call(read, "getCoreDumpPath"), call(read, "getExecutablePath"), call(read, "getExecSearchPaths"))
    val (process, report) = nativeSession(project, File(dump).name) { session ->
      make(P + "debugger.RiderCppCoreDumpDebugProcess", parameters(make(P + "debugger.RiderCppLLDBDriverConfiguration")), session, TextConsoleBuilder(project), ++sessionIds, debugParameters) as XDebugProcess
    }
    val out = "stored settings: " + org.jdom.output.XMLOutputter().outputString(element) + "\nread back: $debugParameters\n" + report
    if (process.inferior == null) return out
    waitUntil(10_000) { (process.session as XDebugSessionImpl).isReadOnly }
    return out + "\nconsole shown: ${call(process, "getShowConsole")}, read-only: ${(process.session as XDebugSessionImpl).isReadOnly}\n" +
           stop(process, 8) + "\n" + modulesTab(process)
  }

  /** Launches the program under the C++ debugger, as the C++ debug configuration would: its Modules tab, the modules the registered extension tracks as they load and unload, then the end of the session. */
  fun debugLaunch(project: Project): String {
    val command = ParametersListUtil.parse(System.getProperty("standin.process.command") ?: "sleep 60")
    val commandLine = GeneralCommandLine(command).withWorkDirectory(project.basePath)
    val events = java.util.concurrent.CopyOnWriteArrayList<String>()
    val (process, report) = nativeSession(project, commandLine.exePath, { p ->
      trackedModules(p).view(Lifetime.Eternal) { loaded, _, m ->
        val module = (m as Pair<*, *>).first as com.jetbrains.cidr.execution.debugger.backend.LLModule
        events += "+${module.name} (${m.second})"
        loaded.onTermination { events += "-${module.name}" }
      }
    }) { session ->
      make(P + "debugger.RiderCppLocalDebugProcess", parameters(make(P + "debugger.RiderCppLLDBDriverConfiguration")), commandLine, session, TextConsoleBuilder(project), ++sessionIds) as XDebugProcess
    }
    if (process.inferior == null) return report
    val pid = (call(process, "getProcessId") as com.jetbrains.rd.util.reactive.IOptPropertyView<*>).valueOrNull as Long
    val out = StringBuilder(report + ": process $pid\n" + modulesTab(process) + "\nmodules tracked (+ loaded, - unloaded, in order): " + events.joinToString(" "))
    FrontendBackend.onEdt { process.session.stop() }
    val ended = waitUntil(10_000) { !ProcessHandle.of(pid).isPresent }
    return out.append("\nsession stopped: " + if (ended) "the program was ended with it" else "the program still runs").toString()
  }

  /** The promoter is called for each native debug process; it acts on macOS only. */
  fun macSymbols(project: Project): String {
    val (pid, child) = attachTarget()
    try {
      val (process, report) = nativeSession(project, "process $pid") { session ->
        make(P + "debugger.RiderCppLocalAttachedDebugProcess", make(P + "debugger.RiderCppLLDBDriverConfiguration"), pid, session, TextConsoleBuilder(project), ++sessionIds) as XDebugProcess
      }
      val listeners = XDebugSessionImpl::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(process.session) as List<*>
      val before = listeners.size
      cls(P + "debugger.editorNotifiers.RiderCppMacSymbolsNotifierKt").getMethod("tryPromoteUseMacDebugSymbols", CidrDebugProcess::class.java).invoke(null, process)
      val added = listeners.size - before
      FrontendBackend.onEdt { process.session.stop() }
      return report + "\non ${System.getProperty("os.name")} the .dSYM promoter " + if (added == 0) "added no session listener" else "listens to the session's pauses ($added listener)"
    } finally {
      child?.destroy()
    }
  }

  /** An attach started from the attach dialog: the stop, the threads and the modules, then the session is stopped and the process runs on. */
  fun attached(session: XDebugSession): String {
    val process = session.debugProcess as CidrDebugProcess
    val pid = (call(process, "getProcessId") as com.jetbrains.rd.util.reactive.IOptPropertyView<*>).valueOrNull
    val out = "debug session '${(session as XDebugSessionImpl).sessionName}' with ${process.javaClass.simpleName}, attached to process $pid\n" +
              stop(process, 1) + "\n" + threads(process) + "\n" + modulesTab(process)
    FrontendBackend.onEdt { session.stop() }
    waitUntil(10_000) { process.driver.state == com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.TargetState.DETACHED }
    return out + "\nstopped: the debugger detached, process $pid " + (if (ProcessHandle.of((pid as Long)).isPresent) "runs on" else "has ended")
  }

  private fun attachTarget(): Pair<Int, Process?> {
    val pid = System.getProperty("standin.attach.pid")?.toInt()
    if (pid != null) return pid to null
    val child = ProcessBuilder("sleep", "60").start()
    return child.pid().toInt() to child
  }

  /**
   * A mixed-mode session of the process, started as the .NET debugger starts one ([start] gives the session its processes); the
   * native side stops where it attaches and sets its initial breakpoint, or the session ends when it cannot go on: the stop, and why it ended.
   */
  fun mixedSession(project: Project, pid: Int, start: (Project) -> XDebugSession): Triple<XDebugSessionImpl, CidrSuspendContext?, String> {
    val session = FrontendBackend.onEdt { start(project) } as XDebugSessionImpl
    waitUntil(30_000) { session.suspendContext != null || session.isStopped }
    val context = session.suspendContext as? CidrSuspendContext
    val native = (session.debugProcess as XMixedModeCombinedDebugProcess).low
    val out = StringBuilder("mixed-mode session '${session.sessionName}' of process $pid, native side ${native.javaClass.simpleName}: " +
                            (context?.let { "stopped at ${it.stopPlace}" } ?: "not stopped"))
    val ended = waitUntil(30_000) { session.isStopped || (call(native, "getReady") as com.jetbrains.rd.util.reactive.IPropertyView<*>).value == true }
    out.append("\n" + if (session.isStopped) "the session ended: " + session.reportedErrors.joinToString("; ")
                      else if (ended) "the native side is ready: its initial breakpoint is ${call(native, "getActiveInitialBreakpointId")}" else "the native side is not ready yet")
    return Triple(session, context, out.toString())
  }

  /** The user resumes the session: the native side's initial breakpoint, once hit, has the helper thread started and lets the process run on. */
  fun resumeToInitialBreakpoint(session: XDebugSessionImpl): Pair<Boolean, String> {
    val native = (session.debugProcess as XMixedModeCombinedDebugProcess).low as CidrDebugProcess
    val seen = native.driver.history.size
    FrontendBackend.onEdt { session.resume() }
    val started = waitUntil(30_000) {
      session.isStopped || call(native, "getHelperThreadNativeId") != -1L && call(native, "getActiveInitialBreakpointId") == null &&
                           native.driver.state == com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.TargetState.RUNNING
    }
    val helper = call(native, "getHelperThreadNativeId")
    val name = runCatching { native.postCommand { d -> d.threads.first { it.tid == helper }.name }.get(30, TimeUnit.SECONDS) }.getOrNull()
    return (started && !session.isStopped) to "resumed, the native side: " + native.driver.history.drop(seen).joinToString("; ") + "\n" + when {
      session.isStopped -> "the session ended: " + session.reportedErrors.joinToString("; ")
      started -> "the helper thread $helper ($name) started, the initial breakpoint is deleted and the process runs on"
      else -> "the helper thread did not start (the injected library starts it when it is first loaded into the process)"
    }
  }

  /** The user pauses the session: where it stops, as the session shows it. */
  fun pause(session: XDebugSessionImpl): XSuspendContext? {
    FrontendBackend.onEdt { session.debugProcess.startPausing() }
    waitUntil(30_000) { session.suspendContext != null || session.isStopped }
    return session.suspendContext
  }

  /**
   * The .NET debugger worker of a mixed-mode session, played here once the native side runs on: it attaches to the runtime (the managed
   * side is ready), answers a pause with [threads] stopped, which the .NET debugger shows, and the question where a step into goes
   * with [native] (a function of the process and its address, that the native side read).
   */
  fun playWorker(session: XDebugSessionImpl, model: DotNetDebuggerSessionModel, threads: List<ThreadProxy>, native: Pair<String, Long>?) {
    val combined = session.debugProcess as XMixedModeCombinedDebugProcess
    val extension = com.jetbrains.rider.model.debuggerWorker.MonoMixedModeExtension()
    extension.getDescriptionOfNativeMethodWeStayOn.set { _, _ -> native?.let { com.jetbrains.rider.model.debuggerWorker.DescriptionOfNativeMethodWeStayOn(it.first, it.second) } }
    model.pause.advise(Lifetime.Eternal) {
      model.suspendContext.set(ExecutionContextProxy(threads, extension))
      session.positionReached(call(combined.high, "refreshSuspendContext") as XSuspendContext)
    }
    FrontendBackend.onEdt { model.initializedDebugConnection.fire(true) }
    combined.isHighLevelProcessReady = true
  }

  /** The address of [function] in the stopped process, as its native side reads it. */
  fun address(session: XDebugSessionImpl, function: String): Long? {
    val native = (session.debugProcess as XMixedModeCombinedDebugProcess).low as CidrDebugProcess
    val thread = (session.suspendContext as? CidrSuspendContext)?.stopPlace?.thread ?: return null
    return runCatching { native.postCommand { d -> d.evaluate(thread.id, 0, "(long)&$function", null).value.toLong() }.get(30, TimeUnit.SECONDS) }.getOrNull()
  }

  /** The native side made by the project's mixed-mode starter, with a managed side that is not run here (it needs the .NET debugger worker). */
  private fun startByStarter(project: Project, pid: Int, starter: Any): XDebugSession {
    val handle = ProcessHandle.of(pid.toLong()).orElse(null) ?: throw IllegalStateException("no process $pid")
    val exe = handle.info().command().orElse("")
    val info = ProcessInfo(pid, exe, File(exe).name, "", exe)
    val profile = make("com.jetbrains.rider.run.configurations.remote.MonoAttachConfiguration", 0, "localhost", false, info, LocalAttachHost.INSTANCE, true)
    return XDebuggerManager.getInstance(project).startSessionAndShowTab("mixed $pid", null, null, false, object : XDebugProcessStarter() {
      override fun start(session: XDebugSession): XDebugProcess {
        val native = call(starter, "startNativeDebugProcess", profile, com.intellij.xdebugger.DefaultDebugProcessHandler(), session, TextConsoleBuilder(project), ++sessionIds) as XDebugProcess
        return XMixedModeCombinedDebugProcess(native, object : XDebugProcess(session) {}, session as XDebugSessionImpl, XMixedModeProcessesConfiguration(true, false))
      }
    })
  }

  /** The .NET debugger's mixed-mode start (RiderXDebugUtil in 003_com, which needs the debugger worker): a Mono attach configuration in mixed mode, the native side started by the project's starter service, then resumed by the user. */
  fun mixedModeStart(project: Project): String {
    val (pid, child) = attachTarget()
    try {
      val starter = project.getService(cls("com.jetbrains.rider.debugger.mixed.mode.MixedModeDebugProcessStarter"))
      val handle = ProcessHandle.of(pid.toLong()).orElse(null) ?: return "no process $pid"
      val info = ProcessInfo(pid, handle.info().command().orElse(""), File(handle.info().command().orElse("")).name, "", "")
      val profile = make("com.jetbrains.rider.run.configurations.remote.MonoAttachConfiguration", 0, "localhost", false, info, LocalAttachHost.INSTANCE, true)
      val managed = runCatching { call(starter, "getManagedDebugProcessExtension", profile)!!.javaClass.simpleName }.getOrElse { "not made: ${it.message}" }
      val (session, _, report) = mixedSession(project, pid) { startByStarter(it, pid, starter) }
      val resumed = if (session.isStopped) "" else "\n" + resumeToInitialBreakpoint(session).second
      FrontendBackend.onEdt { session.stop() }
      return "mixed-mode start of process $pid (${info.executableName}) by ${starter.javaClass.simpleName}\nmanaged side: $managed\n$report$resumed"
    } finally {
      child?.destroy()
    }
  }

  /** The native side of a mixed-mode session stops where it attaches; 003's mixed-mode extension asks the project's stop filter whether the session may stop there. */
  fun stopFilter(project: Project): String {
    val (pid, child) = attachTarget()
    try {
      val starter = project.getService(cls("com.jetbrains.rider.debugger.mixed.mode.MixedModeDebugProcessStarter"))
      val (session, context, report) = mixedSession(project, pid) { startByStarter(it, pid, starter) }
      context ?: return report.also { FrontendBackend.onEdt { session.stop() } }
      val checker = project.getService(cls("com.jetbrains.rider.debugger.mixed.mode.MixedModeMonoCanStopHereChecker"))
      val answer = runCatching { kotlinx.coroutines.runBlocking { callSuspend(checker, "canStopHere", context, session) } }
      FrontendBackend.onEdt { session.stop() }
      return report + "\n${checker.javaClass.simpleName} at ${context.stopPlace.frame}: " +
             answer.fold({ if (it == true) "may stop here" else "may not stop here (code the runtime generated)" }, { "could not tell: ${it.message ?: it}" })
    } finally {
      child?.destroy()
    }
  }

  /**
   * The .NET debugger asks each registered decorator whether an evaluation may run in a frame of a mixed-mode session, and tells it
   * when the evaluation starts and ends. The session is made by 003's createAndStartSession for a Mono attach in mixed mode; the
   * managed stack of the stopped thread (-Dstandin.frame.function, the method evaluated in) has a top frame unless
   * -Dstandin.managed.top=false (the thread is in native code).
   */
  object EvaluationDecoratorJob : JobKind("com.intellij.rider.debugger.evaluationDecorator", "evaluationDecorator") {
    override fun run(project: Project, reg: Registration): String {
      val function = System.getProperty("standin.frame.function") ?: return "set -Dstandin.frame.function to the managed method the evaluation runs in"
      val decorator = com.intellij.openapi.extensions.ExtensionInstances.instance(reg)
      val (pid, child) = attachTarget()
      try {
        val model = DotNetDebuggerSessionModel(DotNetCoreAttachStartInfo(pid))
        val (session, attached, report) = mixedSession(project, pid) { createMixedSession(it, pid, model) }
        if (attached == null || session.isStopped) return report.also { FrontendBackend.onEdt { session.stop() } }
        val (running, resumed) = resumeToInitialBreakpoint(session)
        val out = StringBuilder(report + "\n" + resumed)
        if (!running) return out.toString().also { FrontendBackend.onEdt { session.stop() } }
        val tid = attached.stopPlace.thread.tid ?: pid.toLong()
        val thread = ThreadProxy(1, tid, attached.stopPlace.thread.name ?: "thread $tid", if (System.getProperty("standin.managed.top") == "false") emptyList() else listOf(FrameProxy(0, function)))
        playWorker(session, model, listOf(thread), null)
        val paused = pause(session) as? XMixedModeSuspendContext ?: return out.append("\nthe session did not pause").toString().also { FrontendBackend.onEdt { session.stop() } }
        val driver = ((session.debugProcess as XMixedModeCombinedDebugProcess).low as CidrDebugProcess).driver
        out.append("\npaused: ${(paused.lowLevelDebugSuspendContext as CidrSuspendContext).stopPlace}")
        val stack = paused.highLevelDebugSuspendContext.activeExecutionStack!!
        val frame = stack.topFrame ?: make("com.jetbrains.rider.debugger.DotNetStackFrame", FrameProxy(0, function), call(paused.highLevelDebugSuspendContext, "getExecutionContextProxy"), session)
          .also { it.javaClass.getMethod("setStack", stack.javaClass).invoke(it, stack) }
        val answer = kotlinx.coroutines.runBlocking { callSuspend(decorator, "canRunManagedEvaluations", session, frame) } as Pair<*, *>
        out.append("\nmanaged stack of thread $tid: " + (if (thread.frames.isEmpty()) "no top frame" else "top frame $function") +
                   "\n${decorator.javaClass.simpleName}: " + if (answer.first == true) "evaluation allowed" else "evaluation refused: ${answer.second}")
        if (answer.first == true) {
          val seen = driver.history.size
          call(decorator, "beforeEvaluation", frame)
          call(decorator, "afterEvaluation", session)
          val scope = paused.activeStack!!.coroutineScope
          waitUntil(10_000) { !scope.coroutineContext[kotlinx.coroutines.Job]!!.children.any() }
          out.append("\naround the evaluation the native side: " + driver.history.drop(seen).joinToString("; "))
        }
        FrontendBackend.onEdt { session.stop() }
        return out.toString()
      } finally {
        child?.destroy()
      }
    }

    private fun createMixedSession(project: Project, pid: Int, model: DotNetDebuggerSessionModel): XDebugSession {
      val exe = ProcessHandle.of(pid.toLong()).flatMap { it.info().command() }.orElse("")
      val profile = make("com.jetbrains.rider.run.configurations.remote.MonoAttachConfiguration", 0, "localhost", false,
                         ProcessInfo(pid, exe, File(exe).name, "", exe), LocalAttachHost.INSTANCE, true) as RunProfile
      val env = ExecutionEnvironment(profile, DefaultDebugExecutor.getDebugExecutorInstance(), project, null)
      val console = object : com.intellij.execution.ui.ExecutionConsole { override fun getComponent() = javax.swing.JPanel(); override fun dispose() {} }
      val listener = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(cls("com.jetbrains.rider.run.IDebuggerOutputListener"))) { _, m, _ ->
        if (m.name == "toString") "debugger output" else null
      }
      val create = cls("com.jetbrains.rider.debugger.RiderXDebugUtilKtKt").methods.first {
        it.name == "createAndStartSession" && it.parameterCount == 10 && it.parameterTypes[7] == java.lang.Long.TYPE
      }
      val starter = { manager: XDebuggerManager, s: XDebugProcessStarter -> manager.startSession(env, s) }
      return unwrap { create.invoke(null, console, env, com.jetbrains.rd.util.lifetime.LifetimeDefinition(), com.intellij.xdebugger.DefaultDebugProcessHandler(),
                                    com.jetbrains.rd.framework.Protocol("worker"), model, listener, env.executionId, true, starter) } as XDebugSession
    }
  }

  /** A C++ project run configuration using this launch profile: the executor factory's state, and the profile's stored settings. */
  object LaunchProfileJob : JobKind("com.intellij.rider.cpp.launchProfile", "cppLaunchProfile") {
    override fun run(project: Project, reg: Registration): String {
      val profile = com.intellij.openapi.extensions.ExtensionInstances.instance(reg)
      val id = call(profile, "getId") as String
      val path = System.getProperty("standin.cpp.project") ?: File(project.basePath!!).walk().filter { it.isFile && it.name.endsWith(".vcxproj") }.minOfOrNull { it.path }
                 ?: return "no C++ project: set -Dstandin.cpp.project or put a .vcxproj in ${project.basePath}"
      val configuration = System.getProperty("standin.cpp.configuration") ?: "Debug"
      val platform = System.getProperty("standin.cpp.platform") ?: "x64"
      val outputs = System.getProperty("standin.cpp.output")?.let { listOf(ProjectOutput(null, it, emptyList(), File(it).parent ?: "", "", configuration)) } ?: emptyList()
      val runnable = RunnableProject(File(path).nameWithoutExtension, File(path).nameWithoutExtension, path, RunnableProjectKind("Cpp"), outputs, emptyList(), null,
                                     listOf(CustomAttribute(Key.Configuration, configuration), CustomAttribute(Key.Platform, platform)), isNative = true)
      val model = Solution.of(project).runnableProjectsModel
      val asked = ArrayList<String>()
      System.getProperty("standin.cpp.macros")?.let { macros ->
        val values = macros.split(';').filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
        model.getProjectProperties.set { _, args -> asked += args.properties; args.properties.map { ProjectPropertyValue(it, values[it] ?: "") } }
      }
      model.projects.set(listOf(runnable))
      val stored = System.getProperty("standin.cpp.settings")?.let { org.jdom.input.SAXBuilder().build(File(it)).rootElement }
      val behaviour = cls(P + "run.configurations.rdjson.TerminalInteractionBehavior").enumConstants.first()
      val parameters = make(P + "run.configurations.CppProjectConfigurationParameters", stored?.getAttributeValue("project") ?: path,
                            make(P + "run.configurations.CppProjectParametersMap"), behaviour)
      val perPlatform = call(call(parameters, "getParametersMap")!!, "getOrAddParametersForConfigurationAndPlatform", project, runnable, configuration, platform, behaviour)!!
      val all = call(perPlatform, "getAllLaunchParameters") as Map<*, *>
      val out = StringBuilder("C++ project $path ($configuration|$platform): launch profiles ${all.keys}, default '${call(perPlatform, "getCurrentLaunchProfile")}'")
      call(perPlatform, "setCurrentLaunchProfile", id)
      stored?.getChild("parameters")?.let { element -> all[id]?.let { call(it, "readExternal", element) } }
      if (stored != null) out.append("\nstored settings of the configuration: ${call(parameters, "getProjectFilePath")}" +
                                     (stored.getChild("parameters")?.let { ", '$id' parameters read" } ?: ""))
      all[id]?.let { launch ->
        val element = org.jdom.Element("parameters")
        call(launch, "writeExternal", element)
        out.append("\n'$id' settings: " + org.jdom.output.XMLOutputter().outputString(element))
      }
      val factory = make(P + "run.configurations.CppProjectExecutorFactory", project, parameters)
      val profileToRun = object : RunProfile {
        override fun getState(executor: com.intellij.execution.Executor, environment: ExecutionEnvironment) = null
        override fun getName() = runnable.name
      }
      for (executor in listOf(DefaultRunExecutor.getRunExecutorInstance(), DefaultDebugExecutor.getDebugExecutorInstance())) {
        val environment = ExecutionEnvironment(profileToRun, executor, project, null)
        val state = runCatching { kotlinx.coroutines.runBlocking { callSuspend(factory, "create", executor.id, environment, project.lifetime as Lifetime) } }
        out.append("\n${executor.id} with '$id': " + state.fold({ s ->
          if (s == null) "no state" else "${s.javaClass.simpleName} for profile ${call(s, "getLaunchProfileId")} (${call(s, "getConfiguration")}|${call(s, "getPlatform")}), inner state " +
                                          (call(s, "getInnerState")?.let { describe(it) } ?: "none")
        }, { "not run: ${it.javaClass.simpleName}: ${it.message}" }))
      }
      if (asked.isNotEmpty()) out.append("\nbackend asked for properties: ${asked.distinct()}")
      return out.toString()
    }

    private fun describe(state: Any): String {
      val line = state.javaClass.methods.firstOrNull { it.parameterCount == 0 && GeneralCommandLine::class.java.isAssignableFrom(it.returnType) }?.let { unwrap { it.invoke(state) } as? GeneralCommandLine }
      return state.javaClass.simpleName + (line?.let { " '${it.commandLineString}' in ${it.workDirectory}" } ?: "")
    }
  }

  /** A native debug launch, whose modules the registered debug-process extension tracks. */
  object DebugProcessExtensionJob : JobKind("com.intellij.rider.cpp.debugProcessExtension", "cppDebugProcessExtension") {
    override fun run(project: Project, reg: Registration): String = debugLaunch(project)
  }
}
