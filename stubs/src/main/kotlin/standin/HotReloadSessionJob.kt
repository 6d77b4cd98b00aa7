// Stand-in host: the run host that opens a hot reload session for the processes it starts (not in the tree): the part's session is made, asked for its Roslyn hot reload manager, and told to apply the edits made so far.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import javax.swing.SwingUtilities
import kotlin.reflect.full.callSuspend
import kotlinx.coroutines.runBlocking

/** The session has no processes here: the debugged .NET processes need the debugger worker, which this machine lacks. */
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
    val result = runBlocking { cls.kotlin.members.first { it.name == "applyHotReloadChanges" }.callSuspend(s) }
    val kind = result!!.javaClass.getMethod("getKind").invoke(result)
    out.append("\napply with ${(cls.getMethod("getProcesses").invoke(s) as Map<*, *>).size} processes: $kind")
    def.terminate()
    return out.toString()
  }
}
