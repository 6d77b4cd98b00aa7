// Stand-in host: the debug start of a Mono attach in mixed mode (the .NET debugger runner's call of the part's createAndStartSession, with the worker's session model made and played by the run, as the worker is not on this machine): whether the feature is on and why, which configurations are mixed-mode aware, and the mixed-mode session started, paused and stepped as far as it goes.
package standin

import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.xdebugger.DefaultDebugProcessHandler
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.debuggerWorker.DotNetCoreAttachStartInfo
import com.jetbrains.rider.model.debuggerWorker.DotNetDebuggerSessionModel
import com.jetbrains.rider.model.debuggerWorker.FrameProxy
import com.jetbrains.rider.model.debuggerWorker.ThreadProxy
import java.io.File
import javax.swing.JPanel

/** The feature is the registry key rider.debugger.enable.mono.mixed.mode (-Drider.debugger.enable.mono.mixed.mode=true); the attached process is standin.attach.pid (unset: a `sleep` child). */
object MixedModeJob {
  private const val KEY = "rider.debugger.enable.mono.mixed.mode"
  private const val AWARE = "com.jetbrains.rider.debugger.IMixedModeDebugAwareRunConfiguration"

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf("com.jetbrains.rider.debugger.mixed.mode.DotnetMonoMixedModeExtension")
                 ?: Host.extensions("com.intellij.registryKey").firstOrNull { it.attributes["key"] == KEY }?.plugin ?: return emptyList()
    return listOf(Job("mixedMode:DotnetMonoMixedModeExtension", plugin) { p -> run(p) })
  }

  private fun run(project: Project): String {
    val enabled = Instances.loadClass("com.jetbrains.rider.debugger.mixed.mode.DotnetMonoMixedModeExtensionKtKt").getMethod("isMixedModeDebugFeatureEnabled").invoke(null) as Boolean
    val declared = Host.extensions("com.intellij.registryKey").firstOrNull { it.attributes["key"] == KEY }
    val why = when {
      System.getProperty(KEY) != null -> "the run sets $KEY=${System.getProperty(KEY)}"
      declared != null -> "$KEY is ${declared.attributes["defaultValue"]} by default (${declared.plugin})"
      else -> "$KEY is not declared, so it is off"
    }
    val out = StringBuilder("Mono mixed-mode debugging is ${if (enabled) "on" else "off"}: $why")
    val aware = Instances.loadClass(AWARE)
    out.append("\nmixed-mode aware configurations (their mixed-mode option ticked):")
    val before = out.length
    for (type in ConfigurationType.CONFIGURATION_TYPE_EP.extensionList) for (factory in type.configurationFactories) {
      val configuration = factory.createTemplateConfiguration(project)
      if (!aware.isInstance(configuration)) continue
      runCatching { configuration.javaClass.getMethod("getParameters").invoke(configuration).let { it.javaClass.getMethod("setMixedModeDebugging", Boolean::class.javaPrimitiveType).invoke(it, true) } }
      out.append("\n  '${type.displayName}' (${configuration.javaClass.simpleName}): mixed mode ${if (CppJobs.call(configuration, "useMixedDebugMode") == true) "used" else "not used"}")
    }
    if (out.length == before) out.append("\n  made by a registered configuration type: none")
    val classes = PartClasses.all.filter { it.first == PartClasses.partOf(AWARE) && !it.second.contains("$") }.mapNotNull { PartClasses.load(it.second) }.filter { aware.isAssignableFrom(it) && !it.isInterface && it != aware }
    out.append("\n  the part's configuration classes that are: ${classes.joinToString { it.simpleName }}")
    val pid = System.getProperty("standin.attach.pid")?.toInt()
    val child = if (pid == null) ProcessBuilder("sleep", "60").start() else null
    try {
      val target = pid ?: child!!.pid().toInt()
      val exe = ProcessHandle.of(target.toLong()).flatMap { it.info().command() }.orElse("")
      val attach = CppJobs.make("com.jetbrains.rider.run.configurations.remote.MonoAttachConfiguration", 0, "localhost", false,
                                ProcessInfo(target, exe, File(exe).name, "", exe), LocalAttachHost.INSTANCE, true)
      val mixed = CppJobs.call(attach, "useMixedDebugMode") == true
      out.append("\n  Mono attach to process $target (${attach.javaClass.simpleName}, mixed mode ticked): mixed mode ${if (mixed) "used" else "not used"}")
      if (!mixed) return out.append("\nthe Mono attach starts a plain .NET session, which needs the debugger worker (see debugWorker:RiderDebuggerWorkerConnector)").toString()
      out.append("\nmixed-mode session for process $target: ").append(start(project, attach as com.intellij.execution.configurations.RunProfile, target))
    } finally {
      child?.destroy()
    }
    return out.toString()
  }

  /**
   * The session once started: the native side stops where it attaches and runs on past its initial breakpoint; the worker (played here)
   * attaches and reports the managed stop that <folder>/debugger.txt describes, `thread <name>: <frame>, ...` (the process's main thread,
   * top frame first) and `native <function>` (the native function its next call goes into); then the user pauses and steps into.
   */
  private fun follow(project: Project, session: XDebugSessionImpl, model: DotNetDebuggerSessionModel, pid: Int): String {
    val (_, attached, report) = CppJobs.mixedSession(project, pid) { session }
    if (attached == null || session.isStopped) return report
    val file = File(project.basePath, "debugger.txt")
    if (!file.isFile) return "$report\nthe worker has no managed stop to report: write ${file.path} (`thread <name>: <frame>, ...`, `native <function>`)"
    val lines = file.readLines().map { it.trim() }
    val threadLine = lines.firstOrNull { it.startsWith("thread ") }?.removePrefix("thread ") ?: return "$report\n${file.path} has no thread line"
    val frames = threadLine.substringAfter(':', "").split(',').map { it.trim() }.filter { it.isNotEmpty() }.mapIndexed { i, name -> FrameProxy(i, name) }
    val thread = ThreadProxy(1, pid.toLong(), threadLine.substringBefore(':').trim(), frames)
    val native = lines.firstOrNull { it.startsWith("native ") }?.removePrefix("native ")?.trim()?.let { name ->
      name to (CppJobs.address(session, name) ?: return "$report\nthe process has no function $name")
    }
    val (running, resumed) = CppJobs.resumeToInitialBreakpoint(session)
    val out = StringBuilder("$report\n$resumed")
    if (!running) return out.toString()
    CppJobs.playWorker(session, model, listOf(thread), native)
    val paused = CppJobs.pause(session) as? com.intellij.xdebugger.impl.mixedmode.XMixedModeSuspendContext ?: return out.append("\nthe session did not pause").toString()
    val low = paused.lowLevelDebugSuspendContext as com.jetbrains.cidr.execution.debugger.CidrSuspendContext
    out.append("\npaused through the mixed-mode extension: the managed side stopped thread $pid in ${frames.joinToString { it.name }}, the native side shows ${low.stopPlace}")
    val driver = ((session.debugProcess as com.intellij.xdebugger.impl.mixedmode.XMixedModeCombinedDebugProcess).low as com.jetbrains.cidr.execution.debugger.CidrDebugProcess).driver
    val seen = driver.history.size
    FrontendBackend.onEdt { session.stepInto() }
    if (native == null) return out.append("\nstepped into: the managed side's next call is managed code, which the worker steps").toString()
    val stopped = CppJobs.waitUntil(30_000) { session.suspendContext is com.jetbrains.cidr.execution.debugger.CidrSuspendContext || session.isStopped }
    out.append("\nstepped into: the managed side's next call is native ${native.first} at 0x${java.lang.Long.toHexString(native.second)}; the native side: " +
               driver.history.drop(seen).joinToString("; ") + "\n" +
               if (stopped && !session.isStopped) "the session shows ${(session.suspendContext as com.jetbrains.cidr.execution.debugger.CidrSuspendContext).stopPlace}" else "the step did not end")
    return out.toString()
  }

  /** createAndStartSession as the .NET debug runner calls it for a mixed-mode aware profile. */
  private fun start(project: Project, profile: com.intellij.execution.configurations.RunProfile, pid: Int): String {
    val lifetime = LifetimeDefinition()
    val env = ExecutionEnvironment(profile, DefaultDebugExecutor.getDebugExecutorInstance(), project, null)
    val console = object : ExecutionConsole { override fun getComponent() = JPanel(); override fun dispose() {} }
    val listener = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Instances.loadClass("com.jetbrains.rider.run.IDebuggerOutputListener"))) { _, m, _ ->
      if (m.name == "toString") "debugger output" else null
    }
    val create = Instances.loadClass("com.jetbrains.rider.debugger.RiderXDebugUtilKtKt").methods.first { it.name == "createAndStartSession" && it.parameterCount == 11 && it.parameterTypes[2] == Project::class.java }
    val starter = { manager: XDebuggerManager, s: XDebugProcessStarter -> manager.startSession(env, s) }
    val model = DotNetDebuggerSessionModel(DotNetCoreAttachStartInfo(0))
    return try {
      val session = FrontendBackend.onEdt {
        create.invoke(null, console, env, project, lifetime, DefaultDebugProcessHandler(), Protocol("worker"), model, listener, env.executionId, true, starter)
      } as XDebugSession
      val result = "session '${(session as XDebugSessionImpl).sessionName}' started, mixed mode ${session.isMixedMode}, with ${session.debugProcess.javaClass.simpleName}\n" +
                   runCatching { follow(project, session, model, pid) }.getOrElse { "not followed: ${Instances.thrownBy(it).message}" }
      FrontendBackend.onEdt { session.stop() }
      result
    } catch (e: Throwable) {
      val cause = Instances.thrownBy(e)
      "not started: ${cause.message ?: cause.javaClass.simpleName}"
    } finally {
      lifetime.terminate()
    }
  }
}
