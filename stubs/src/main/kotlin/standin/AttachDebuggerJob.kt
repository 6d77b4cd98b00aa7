// Stand-in host: runs an attach-debugger provider as the attach dialog would for one local process: lists the debuggers it offers and attaches with the first.
package standin

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachDebuggerProvider
import com.intellij.xdebugger.XDebuggerManager

/** The process is the one the setting standin.attach.pid names, else the one that started the launcher. */
object AttachDebuggerJob : JobKind(XAttachDebuggerProvider.EP.name, "attach") {
  override fun run(project: Project, reg: Registration): String {
    val provider = ExtensionInstances.instance(reg) as XAttachDebuggerProvider
    val host = LocalAttachHost.INSTANCE
    if (!provider.isAttachHostApplicable(host)) return "${reg.implementation} does not attach on this machine"
    val pid = attachPid()
    val info = processInfo(pid) ?: return "no process $pid"
    val debuggers = provider.getAvailableDebuggers(project, host, info, UserDataHolderBase())
    if (debuggers.isEmpty()) return "no debugger offered for process $pid (${info.executableName})"
    val offered = "offered for process $pid (${info.executableName}) in group '${provider.getPresentationGroup().groupName}': " +
                  debuggers.joinToString { it.debuggerDisplayName }
    return offered + "\n" + attach(project) { debuggers.first().attachDebugSession(project, host, info) }
  }

  /**
   * Starts an attach as the dialog's button does and waits (standin.attach.wait ms, default 30000) for its debug session; a failure the
   * platform would report from the event thread is printed. The session is then ended as its Stop button does: an attached process is
   * detached and runs on.
   */
  fun attach(project: Project, start: () -> Unit): String {
    val failure = java.util.concurrent.atomic.AtomicReference<Throwable>()
    val previous = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler { _, e -> failure.set(e) }
    try {
      val earlier = XDebuggerManager.getInstance(project).currentSession
      try { start() } catch (e: Throwable) { failure.set(e) }
      val wait = System.getProperty("standin.attach.wait")?.toLong() ?: 30_000L
      val deadline = System.currentTimeMillis() + wait
      var session = XDebuggerManager.getInstance(project).currentSession?.takeIf { it !== earlier }
      while (session == null && failure.get() == null && System.currentTimeMillis() < deadline) {
        Thread.sleep(50)
        session = XDebuggerManager.getInstance(project).currentSession?.takeIf { it !== earlier }
      }
      failure.get()?.let { e ->
        val cause = Instances.thrownBy(e).let { c -> c.cause?.takeIf { c is IllegalStateException || c is java.util.concurrent.ExecutionException } ?: c }
        return "not attached: " + (cause.message ?: cause.javaClass.simpleName)
      }
      if (session == null) return "no debug session within $wait ms (standin.attach.wait)"
      if (session.debugProcess is com.jetbrains.cidr.execution.debugger.CidrDebugProcess) return CppJobs.attached(session)
      val handler = session.debugProcess.processHandler
      val deadlinePid = System.currentTimeMillis() + 10_000
      while (handler.getUserData(PID_KEY) == null && !handler.isProcessTerminated && System.currentTimeMillis() < deadlinePid) Thread.sleep(50)
      val out = "debug session '${(session as? com.intellij.xdebugger.impl.XDebugSessionImpl)?.sessionName}' with ${session.debugProcess.javaClass.simpleName}, " +
                "worker handler ${handler.javaClass.simpleName}: " +
                (handler.getUserData(PID_KEY)?.let { "the worker is attached to process $it" } ?: "the worker ended with exit code ${handler.exitCode}")
      FrontendBackend.onEdt { (session as? com.intellij.xdebugger.impl.XDebugSessionImpl)?.stop(); if (handler.detachIsDefault()) handler.detachProcess() else handler.destroyProcess() }
      return out + "\nstopped: the process handler ${if (handler.detachIsDefault()) "detached" else "destroyed the process"}"
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(previous)
    }
  }

  private val PID_KEY by lazy {
    @Suppress("UNCHECKED_CAST")
    Instances.loadClass("com.jetbrains.rider.debugger.DebuggerWorkerProcessHandler").getField("PID_KEY").get(null) as com.intellij.openapi.util.Key<Int>
  }
}

/** The process standin.attach.pid names, else the one that started the launcher. */
fun attachPid(): Int = System.getProperty("standin.attach.pid")?.toInt()
                       ?: ProcessHandle.current().parent().map { it.pid().toInt() }.orElse(ProcessHandle.current().pid().toInt())

/** What the platform knows of a running local process, or null when there is none. */
fun processInfo(pid: Int): ProcessInfo? {
  val handle = ProcessHandle.of(pid.toLong()).orElse(null) ?: return null
  val command = handle.info().command().orElse("")
  val args = handle.info().arguments().map { it.joinToString(" ") }.orElse("")
  return ProcessInfo(pid, "$command $args".trim(), java.io.File(command).name, args, command)
}
