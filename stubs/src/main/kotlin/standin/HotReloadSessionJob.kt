// Stand-in host: the run host that opens a hot reload session for the processes it starts (not in the tree): the part's session is made, asked for its Roslyn hot reload manager, handed the process of the folder's app run with hot reload (for a web app, with the browser refresh agent the part starts), and told to apply the edits made so far; the browser page connected to the agent is played too.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.startSuspending
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.RdHotReloadSessionProvider
import com.jetbrains.rider.model.RdHotReloadSessionRequest
import com.jetbrains.rider.model.hotReloadHostModel
import com.jetbrains.rider.model.runnableProjectsModel
import java.io.File
import javax.swing.SwingUtilities
import kotlin.reflect.full.callSuspend
import kotlinx.coroutines.runBlocking

/**
 * The run is the first runnable project whose built executable is there: the backend starts a hot reload session for it, and the app is
 * started with the session's pipe in its environment. What the backend's Roslyn answers is set by the run (see [BackendHotReload]). A web
 * app's (Microsoft.NET.Sdk.Web) agent runs through the dotnet host that rider.dotnet.path names, as for the browserRefresh job.
 */
object HotReloadSessionJob {
  private const val session = "com.jetbrains.rider.debugger.editAndContinue.DotNetHotReloadSession"

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf(session) ?: return emptyList()
    return listOf(Job("hotReload:DotNetHotReloadSession", plugin) { p -> run(p) })
  }

  private fun run(project: Project): String {
    val def = LifetimeDefinition()
    val cls = Instances.loadClass(session)
    val s = try {
      cls.getConstructor(LifetimeDefinition::class.java, Project::class.java).newInstance(def, project)
    } catch (e: java.lang.reflect.InvocationTargetException) {
      return "hot reload session not opened: ${e.cause?.message} (the backend connection that carries the Roslyn model is not here)"
    }
    SwingUtilities.invokeAndWait {}
    val manager = (cls.getMethod("getHotReloadManager").invoke(s) as com.jetbrains.rd.util.reactive.Property<*>).value
    val out = StringBuilder("hot reload session: Roslyn hot reload manager ${if (manager == null) "not ready" else "ready"}, session ${if (def.isAlive) "open" else "ended"}")
    if (!def.isAlive) return out.append(" (the backend's Roslyn is not running here, so the manager is not alive)").toString()
    val agent = java.util.concurrent.atomic.AtomicReference<Any>()
    try {
      out.append("\n").append(startRun(project, s, def, agent))
      val processes = cls.getMethod("getProcesses").invoke(s) as Map<*, *>
      val result = runBlocking { cls.kotlin.members.first { it.name == "applyHotReloadChanges" }.callSuspend(s) }!!
      val kind = result.javaClass.getMethod("getKind").invoke(result)
      val diagnostics = result.javaClass.getMethod("getDiagnostics").invoke(result) as List<*>
      out.append("\napply with ${processes.size} processes ${processes.keys}: $kind").append(if (diagnostics.isEmpty()) "" else " $diagnostics")
      agent.get()?.let { out.append("\n").append(page(it)) }
    } catch (e: Exception) {
      out.append("\napply stopped: ${Instances.thrownBy(e).message}")
    } finally {
      def.terminate()
    }
    return out.toString()
  }

  /** Starts the app with hot reload and hands its process to the session; says what was started. */
  private fun startRun(project: Project, session: Any, def: LifetimeDefinition, agent: java.util.concurrent.atomic.AtomicReference<Any>): String {
    val runnable = Solution.of(project).runnableProjectsModel.projects.valueOrNull.orEmpty()
    val (app, output) = runnable.firstNotNullOfOrNull { p -> p.projectOutputs.firstOrNull { File(it.exePath).canExecute() }?.let { p to it } }
                        ?: return "the run starts no process: no runnable project of the folder has its executable built"
    val init = runBlocking { Solution.of(project).hotReloadHostModel.startSession.startSuspending(def, RdHotReloadSessionRequest(app.projectFilePath, RdHotReloadSessionProvider.desktop)) }
               ?: return "the backend starts no hot reload session for ${app.name}"
    val builder = Instances.loadClass("com.jetbrains.rider.run.configurations.HotReloadEnvironmentBuilder").getConstructor().newInstance()
    builder.javaClass.getMethod("setNamedPipe", String::class.java).invoke(builder, init.pipeName)
    @Suppress("UNCHECKED_CAST")
    val env = builder.javaClass.getMethod("build").invoke(builder) as Map<String, String>
    val process = ProcessBuilder(output.exePath).directory(File(output.workingDirectory)).redirectOutput(ProcessBuilder.Redirect.DISCARD)
      .redirectErrorStream(true).also { it.environment().putAll(env) }.start()
    def.onTermination { process.destroy() }
    val server = Instances.loadClass("com.jetbrains.rider.debugger.editAndContinue.DotNetRunHotReloadProcess")
      .getConstructor(String::class.java, Lifetime::class.java).newInstance(init.pipeName, def.lifetime)
    val wrapper = if (!File(app.projectFilePath).readText().contains("Microsoft.NET.Sdk.Web")) server else {
      val manager = project.getService(Instances.loadClass("com.jetbrains.rider.debugger.editAndContinue.web.BrowserRefreshAgentManager"))
      val host = runBlocking { manager::class.members.first { it.name == "startHost" }.callSuspend(manager, output.tfm, emptyMap<String, String>(), def.lifetime) }!!
      agent.set(host)
      Instances.loadClass("com.jetbrains.rider.debugger.editAndContinue.web.WebRuntimeHotReloadProcess").constructors.single().newInstance(project, host, server)
    }
    val add = session.javaClass.kotlin.members.first { it.name == "addProcess" && it.parameters[2].type.classifier == wrapper.javaClass.kotlin }
    FrontendBackend.onEdt { runBlocking { add.callSuspend(session, def.lifetime, wrapper) } }
    return "the run starts ${app.name} (process ${process.pid()}) with ${env.entries.joinToString { "${it.key}=${it.value}" }}" +
           (agent.get()?.let { " and its browser refresh agent, whose pages connect to ${it.javaClass.getMethod("getWsUrls").invoke(it)}" } ?: "")
  }

  /** The page connected to the agent: the updates the agent has pushed to it, once it has been told that they are done (or failed). */
  private fun page(host: Any): String {
    val url = java.net.URI((host.javaClass.getMethod("getWsUrls").invoke(host) as List<*>).first().toString().replaceFirst("ws", "http") + "updates").toURL()
    var updates = emptyList<String>()
    CodeCleanupJobs.pollUntil { url.readText().lines().also { updates = it }.any { it == "updated" || it == "error" } }
    return "the page connected to the agent got: ${updates.joinToString()}"
  }
}
