// Stand-in host: the JIT debugger part of the debugger settings page (not in the tree) as a job: it reads which just-in-time debugger the system has, whether the part's is set and outdated, and (on request) installs it.
package standin

import com.intellij.notification.Notifications
import com.intellij.openapi.project.Project
import kotlin.reflect.full.callSuspend
import kotlinx.coroutines.runBlocking

/** standin.jit.install=true installs the part's JIT debugger as the settings page's check box does; the folder is under the ProgramFiles environment variable. */
object JitDebuggerJob {
  private const val utils = "com.jetbrains.rider.debugger.util.JITDebuggerUtils"

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf(utils) ?: return emptyList()
    return listOf(Job("jitDebugger:JITDebuggerUtils", plugin) { p -> run(p) })
  }

  private fun run(project: Project): String {
    val cls = Instances.loadClass(utils)
    val u = cls.kotlin.objectInstance!!
    fun call(name: String) = cls.getMethod(name).invoke(u)
    suspend fun callSuspend(name: String, vararg args: Any?) = cls.kotlin.members.first { it.name == name }.callSuspend(u, *args)
    val out = StringBuilder("JIT debugger (registry read with reg.exe${if (System.getProperty("os.name").startsWith("Windows")) "" else ", which is Windows-only"}): " +
                            "32-bit ${call("readCurrent32JITDebugger") ?: "none"}, 64-bit ${call("readCurrent64JITDebugger") ?: "none"}, " +
                            "the part's set: ${call("isRiderJITDebuggerSet")}, folder ${call("getJitDebuggerFolder") ?: "unknown (no ProgramFiles folder)"}")
    val before = Notifications.Bus.shown.size
    val outdated = runBlocking { callSuspend("isJitDebuggerOutdated", project) }
    out.append("\noutdated: $outdated")
    if (System.getProperty("standin.jit.install").toBoolean()) {
      val failed = runCatching { runBlocking { callSuspend("updateJITDebuggerAssemblies", project, true) } }.exceptionOrNull()?.let { Instances.thrownBy(it) }
      val told = Notifications.Bus.shown.drop(before).map { it.content }
      out.append("\ninstall: " + (failed?.let { "stopped: ${it.message ?: it.javaClass.simpleName}" } ?: if (told.isEmpty()) "done" else told.joinToString("; ")))
    }
    return out.toString()
  }
}
