// Stand-in host: the run profile that starts a .NET debugger worker elsewhere (in a container; not in the tree) and has the part connect to it: the part's worker connector opens the socket, makes the worker model, its process handler and the debug session.
package standin

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.debuggerWorker.DebuggerWorkerModel
import com.jetbrains.rider.model.debuggerWorker.DotNetCoreAttachStartInfo
import com.jetbrains.rider.model.debuggerWorker.TargetExitedArgs
import com.jetbrains.rider.model.debuggerWorker.CollectWorkerDumpArgs
import java.io.File
import javax.swing.ImageIcon
import javax.swing.JPanel
import kotlin.reflect.full.callSuspend
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The worker listens on the port standin.debugger.port (unset: a free port of this machine, where nothing listens);
 * standin.debugger.wait is how long to wait for it (ms, default 5000); the debugged process is standin.attach.pid;
 * standin.debugger.dump=<why> has the worker ask for a thread dump of the process into standin.debugger.dumpDir (unset: the IDE's fallback folder);
 * standin.debugger.exitCode=<n> has the worker report that the process exited with n once the session runs.
 */
object DebugWorkerJob {
  private const val connector = "com.jetbrains.rider.debugger.attach.RiderDebuggerWorkerConnector"
  private const val handlerClass = "com.jetbrains.rider.debugger.NotifiableDebuggerWorkerProcessHandler"

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf(connector) ?: return emptyList()
    return listOf(Job("debugWorker:RiderDebuggerWorkerConnector", plugin) { p -> run(p) })
  }

  private fun run(project: Project): String {
    val port = System.getProperty("standin.debugger.port")?.toInt() ?: java.net.ServerSocket(0).use { it.localPort }
    val wait = System.getProperty("standin.debugger.wait")?.toLong() ?: 5000L
    val pid = System.getProperty("standin.attach.pid")?.toInt() ?: 0
    val service = project.getService(Instances.loadClass(connector))
    var model: DebuggerWorkerModel? = null
    var handler: ProcessHandler? = null
    val makeHandler = { m: DebuggerWorkerModel ->
      model = m
      Instances.loadClass(handlerClass).getConstructor(DebuggerWorkerModel::class.java, Boolean::class.javaPrimitiveType).newInstance(m, false)
        .also { handler = it as ProcessHandler }
    }
    val makeConsole = { _: Any? -> object : ExecutionConsole { override fun getComponent() = JPanel(); override fun dispose() {} } }
    val lifetime = LifetimeDefinition()
    val start = service::class.members.first { it.name == "startClientDebugSession" }
    val started = try {
      runBlocking {
        withTimeoutOrNull(wait) {
          start.callSuspend(service, port, port, 1L, "Debug (pid $pid)", ImageIcon(), DotNetCoreAttachStartInfo(pid), { _: Any? -> },
                            makeHandler, makeConsole, null, lifetime)
          true
        }
      } ?: false
    } catch (e: Exception) {
      val cause = Instances.thrownBy(e)
      lifetime.terminate()
      return "connecting to the debugger worker on port $port failed: ${cause.message ?: cause.javaClass.simpleName}"
    }
    if (!started) {
      lifetime.terminate()
      return "no .NET debugger worker answered on port $port within $wait ms (this machine has none; start one that listens there and set standin.debugger.port)"
    }
    val session = XDebuggerManager.getInstance(project).currentSession
    val out = StringBuilder("connected to the debugger worker on port $port; session '${(session as? com.intellij.xdebugger.impl.XDebugSessionImpl)?.sessionName}' started with ${session?.debugProcess?.javaClass?.simpleName}, " +
                            "active session model ${model?.activeSession?.value?.startInfo?.javaClass?.simpleName}")
    System.getProperty("standin.debugger.dump")?.let { description ->
      val dir = System.getProperty("standin.debugger.dumpDir")
      val before = System.currentTimeMillis()
      runBlocking { model!!.collectWorkerDump.startSuspending(CollectWorkerDumpArgs(pid, dir, description)) }
      val written = (dir?.let { File(it) } ?: Instances.loadClass("com.jetbrains.rider.RiderEnvironment").let { it.getMethod("getDebuggerWorkerThreadDumpDirFallback").invoke(it.kotlin.objectInstance) as File }).listFiles().orEmpty().filter { it.lastModified() >= before - 1000 }.maxByOrNull { it.lastModified() }
      out.append("\nthe worker asked for a thread dump of process $pid: " + (written?.let { "written to $it: ${it.readText().trim()}" } ?: "no file written"))
    }
    System.getProperty("standin.debugger.exitCode")?.toInt()?.let { code ->
      model!!.targetExited.fire(TargetExitedArgs(code))
      val deadline = System.currentTimeMillis() + 5000
      while (!handler!!.isProcessTerminated && System.currentTimeMillis() < deadline) Thread.sleep(20)
      out.append("\nthe worker reported exit code $code: process handler terminated=${handler!!.isProcessTerminated}, exit code ${handler!!.exitCode}")
    }
    lifetime.terminate()
    return out.toString()
  }
}
