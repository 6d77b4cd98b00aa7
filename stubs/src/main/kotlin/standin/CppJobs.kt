// Stand-in host: plays the callers of the native-debugging part that are not in the tree (the C++ project run configuration with its launch profiles, the core-dump and debug-launch run configurations, the .NET debugger's mixed-mode start and its evaluation caller) and hands the part's classes what those callers would; native debugging stops where LLDB is needed, which this machine lacks (standin.lldb.home names its folder).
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
import com.intellij.openapi.util.SystemInfo
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.mixedmode.XMixedModeCombinedDebugProcess
import com.intellij.xdebugger.mixedMode.XMixedModeProcessesConfiguration
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.CidrSuspendContext
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.memory.Address
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.CustomAttribute
import com.jetbrains.rider.model.Key
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.ProjectPropertyValue
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.RunnableProjectKind
import com.jetbrains.rider.model.debuggerWorker.ExecutionContextProxy
import com.jetbrains.rider.model.debuggerWorker.FrameProxy
import com.jetbrains.rider.model.runnableProjectsModel
import java.io.File
import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * What the run supplies: -Dstandin.process.command (the program a debug launch starts, default `sleep 60`);
 * -Dstandin.attach.pid (the process a mixed-mode session attaches to; default a new `sleep 60`);
 * -Dstandin.coredump, -Dstandin.coredump.exe, -Dstandin.coredump.searchPaths (a,b; default the project folder's first
 * `core*` file); -Dstandin.cpp.project (default the folder's first `.vcxproj`), -Dstandin.cpp.configuration (Debug),
 * -Dstandin.cpp.platform (x64), -Dstandin.cpp.output (the project's built program) and -Dstandin.cpp.macros
 * (`Name=value;...`, what the backend answers when asked for the project's properties; unset: no answer);
 * -Dstandin.frame.function, -Dstandin.frame.module, -Dstandin.frame.address (where a mixed-mode stop is).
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

  /** Starts a native debug session as the run configuration's runner would, then its debugger; reports the tabs and how the start went. */
  private fun nativeSession(project: Project, name: String, process: (XDebugSession) -> XDebugProcess): Pair<XDebugProcess, String> {
    val session = FrontendBackend.onEdt {
      XDebuggerManager.getInstance(project).startSessionAndShowTab(name, null, null, false, object : XDebugProcessStarter() {
        override fun start(session: XDebugSession): XDebugProcess = process(session)
      })
    }
    val debugProcess = session.debugProcess
    val out = StringBuilder("debug session '$name' (${debugProcess.javaClass.simpleName}), tabs: " +
                            (session as XDebugSessionImpl).ui.contents.joinToString { it.displayName + (if (it.isCloseable) "" else " (fixed)") })
    val failure = runCatching { call(cls(P + "debugger.RiderCppDebugProcessStarter").getField("INSTANCE").get(null), "startProcess", debugProcess) }.exceptionOrNull()
    out.append("\n" + if (failure == null) "the debugger started" else "the debugger did not start: ${failure.message}")
    return debugProcess to out.toString()
  }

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
    return "stored settings: " + org.jdom.output.XMLOutputter().outputString(element) + "\nread back: $debugParameters\n" + report +
           "\nconsole shown: ${call(process, "getShowConsole")}, read-only: ${(process.session as XDebugSessionImpl).isReadOnly}"
  }

  /** Launches the program under the C++ debugger, as the C++ debug configuration would, and reports the modules the registered extension tracks. */
  fun debugLaunch(project: Project): String {
    val commandLine = GeneralCommandLine((System.getProperty("standin.process.command") ?: "sleep 60").split(' ').filter { it.isNotEmpty() }).withWorkDirectory(project.basePath)
    val (process, report) = nativeSession(project, commandLine.exePath) { session ->
      make(P + "debugger.RiderCppLocalDebugProcess", parameters(make(P + "debugger.RiderCppLLDBDriverConfiguration")), commandLine, session, TextConsoleBuilder(project), ++sessionIds) as XDebugProcess
    }
    val modules = cls(P + "debugger.modulesView.ProcessUtilsFuncsKt").getMethod("getModules", com.jetbrains.cidr.execution.debugger.CidrDebugProcess::class.java).invoke(null, process) as List<*>
    FrontendBackend.onEdt { (process.session as XDebugSessionImpl).stop() }
    return report + "\nmodules tracked: " + (if (modules.isEmpty()) "none (LLDB reports the modules the program loads)" else modules.joinToString())
  }

  /** The promoter is called for each native debug process; it acts on macOS only. */
  fun macSymbols(project: Project): String {
    val (pid, child) = attachTarget()
    try {
      val (process, report) = nativeSession(project, "process $pid") { session ->
        make(P + "debugger.RiderCppLocalAttachedDebugProcess", make(P + "debugger.RiderCppLLDBDriverConfiguration"), pid, session, TextConsoleBuilder(project), ++sessionIds) as XDebugProcess
      }
      cls(P + "debugger.editorNotifiers.RiderCppMacSymbolsNotifierKt").getMethod("tryPromoteUseMacDebugSymbols", com.jetbrains.cidr.execution.debugger.CidrDebugProcess::class.java).invoke(null, process)
      FrontendBackend.onEdt { (process.session as XDebugSessionImpl).stop() }
      return report + "\n" + if (SystemInfo.isMac) "the .dSYM promotion watches the session's modules" else "this is ${System.getProperty("os.name")}, not macOS: the .dSYM promotion offers nothing here"
    } finally {
      child?.destroy()
    }
  }

  private fun attachTarget(): Pair<Int, Process?> {
    val pid = System.getProperty("standin.attach.pid")?.toInt()
    if (pid != null) return pid to null
    val child = ProcessBuilder("sleep", "60").start()
    return child.pid().toInt() to child
  }

  /** The .NET debugger's mixed-mode start (RiderXDebugUtil in 003_com, which needs the debugger worker): a Mono attach configuration in mixed mode, the native side started by the project's starter service. */
  fun mixedModeStart(project: Project): String {
    val (pid, child) = attachTarget()
    try {
      val handle = ProcessHandle.of(pid.toLong()).orElse(null) ?: return "no process $pid"
      val exe = handle.info().command().orElse("")
      val info = ProcessInfo(pid, exe, File(exe).name, "", exe)
      val profile = make("com.jetbrains.rider.run.configurations.remote.MonoAttachConfiguration", 0, "localhost", false, info, LocalAttachHost.INSTANCE, true)
      val starter = project.getService(cls("com.jetbrains.rider.debugger.mixed.mode.MixedModeDebugProcessStarter"))
      val out = StringBuilder("mixed-mode start of process $pid (${info.executableName}) by ${starter.javaClass.simpleName}")
      out.append("\nmanaged side: " + runCatching { call(starter, "getManagedDebugProcessExtension", profile)!!.javaClass.simpleName }.getOrElse { "not made: ${it.message}" })
      val session = XDebugSessionImpl(project, "mixed $pid")
      val native = runCatching { FrontendBackend.onEdt { call(starter, "startNativeDebugProcess", profile, com.intellij.xdebugger.DefaultDebugProcessHandler(), session, TextConsoleBuilder(project), ++sessionIds) } }
      out.append("\nnative side: " + native.fold({ "${it!!.javaClass.simpleName} started" }, { "not started: ${it.message}" }))
      return out.toString()
    } finally {
      child?.destroy()
    }
  }

  /** A stop of the native side of a mixed-mode session, as 003's mixed-mode extension asks the project's stop filter about it. */
  fun stopFilter(project: Project): String {
    val (pid, child) = attachTarget()
    try {
      val session = XDebugSessionImpl(project, "mixed $pid")
      val configuration = make(P + "debugger.MixedModeRiderLLDBDriverConfiguration", pid)
      val native = make(P + "debugger.mixedMode.mono.MixedModeMonoNativeDebugProcess", configuration, pid, session, TextConsoleBuilder(project), ++sessionIds) as com.jetbrains.cidr.execution.debugger.CidrDebugProcess
      session.init(XMixedModeCombinedDebugProcess(native, object : XDebugProcess(session) {}, session, XMixedModeProcessesConfiguration(true, false)))
      val frame = LLFrame(0, System.getProperty("standin.frame.function"), System.getProperty("standin.frame.module"),
                          Address(java.lang.Long.decode(System.getProperty("standin.frame.address") ?: "0x4000")))
      val context = CidrSuspendContext(native, DebuggerDriver.StopPlace(LLThread(1, pid.toLong(), "main"), frame), null)
      val checker = project.getService(cls("com.jetbrains.rider.debugger.mixed.mode.MixedModeMonoCanStopHereChecker"))
      val answer = runCatching { kotlinx.coroutines.runBlocking { callSuspend(checker, "canStopHere", context, session) } }
      return "native side of a mixed-mode session stopped at $frame; ${checker.javaClass.simpleName}: " +
             answer.fold({ if (it == true) "may stop here" else "may not stop here (code the runtime generated)" }, { "could not tell: ${it.message}" })
    } finally {
      child?.destroy()
    }
  }

  /** The evaluation caller asks each registered decorator whether a .NET evaluation may run in the current frame. */
  object EvaluationDecoratorJob : JobKind("com.intellij.rider.debugger.evaluationDecorator", "evaluationDecorator") {
    override fun run(project: Project, reg: Registration): String {
      val decorator = com.intellij.openapi.extensions.ExtensionInstances.instance(reg)
      val session = XDebuggerManager.getInstance(project).currentSession ?: FrontendBackend.onEdt {
        XDebuggerManager.getInstance(project).startSessionAndShowTab(".NET", null, null, false, object : XDebugProcessStarter() {
          override fun start(session: XDebugSession): XDebugProcess = object : XDebugProcess(session) {}
        })
      }
      val frame = make("com.jetbrains.rider.debugger.DotNetStackFrame", FrameProxy(0, System.getProperty("standin.frame.function") ?: "Main"), ExecutionContextProxy(emptyList()), session)
      val answer = kotlinx.coroutines.runBlocking { callSuspend(decorator, "canRunManagedEvaluations", session, frame) } as Pair<*, *>
      return "session '${(session as XDebugSessionImpl).sessionName}' (mixed mode: ${session.isMixedMode}), frame ${(frame as com.intellij.xdebugger.frame.XStackFrame).javaClass.simpleName}: " +
             (if (answer.first == true) "evaluation allowed" else "evaluation refused: ${answer.second}") +
             "\n(a mixed-mode session needs its native side, which needs LLDB: see mixedModeStart)"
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
      val behaviour = cls(P + "run.configurations.rdjson.TerminalInteractionBehavior").enumConstants.first()
      val parameters = make(P + "run.configurations.CppProjectConfigurationParameters", path, make(P + "run.configurations.CppProjectParametersMap"), behaviour)
      val perPlatform = call(call(parameters, "getParametersMap")!!, "getOrAddParametersForConfigurationAndPlatform", project, runnable, configuration, platform, behaviour)!!
      val all = call(perPlatform, "getAllLaunchParameters") as Map<*, *>
      val out = StringBuilder("C++ project $path ($configuration|$platform): launch profiles ${all.keys}, default '${call(perPlatform, "getCurrentLaunchProfile")}'")
      call(perPlatform, "setCurrentLaunchProfile", id)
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
