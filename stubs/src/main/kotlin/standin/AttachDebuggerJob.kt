// Stand-in host: runs an attach-debugger provider as the attach dialog would for one local process, and lists the debuggers it offers.
package standin

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.xdebugger.attach.LocalAttachHost
import com.intellij.xdebugger.attach.XAttachDebuggerProvider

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
    return "offered for process $pid (${info.executableName}) in group '${provider.getPresentationGroup().groupName}': " +
           debuggers.joinToString { it.debuggerDisplayName } +
           "\nattaching is not run here: it starts the debugger's backend, which this machine does not have"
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
