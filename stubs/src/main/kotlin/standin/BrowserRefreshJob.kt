// Stand-in host: the start of a web app with hot reload (its run profile is not in the tree) as a job: the part starts its browser refresh agent for the app's target framework.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.RdVersionInfo
import kotlin.reflect.full.callSuspend
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

/** The app's target framework is standin.tfm=<major>.<minor> (default 8.0); standin.browserRefresh.wait bounds the wait (ms, default 10000).
 * The agent is the stand-in of the bundled folder; its command runs through the dotnet host that rider.dotnet.path names. */
object BrowserRefreshJob {
  private const val manager = "com.jetbrains.rider.debugger.editAndContinue.web.BrowserRefreshAgentManager"

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf(manager) ?: return emptyList()
    return listOf(Job("browserRefresh:BrowserRefreshAgentManager", plugin) { p -> run(p) })
  }

  private fun run(project: Project): String {
    val (major, minor) = System.getProperty("standin.tfm", "8.0").split('.').map { it.toInt() }
    val tfm = RdTargetFrameworkId(RdVersionInfo(major, minor, 0), "net$major.$minor", ".NET $major.$minor", true, false)
    val service = project.getService(Instances.loadClass(manager))
    val lifetime = LifetimeDefinition()
    try {
      val start = service::class.members.first { it.name == "startHost" }
      val host = runBlocking {
        withTimeoutOrNull(System.getProperty("standin.browserRefresh.wait")?.toLong() ?: 10_000L) {
          start.callSuspend(service, tfm, emptyMap<String, String>(), lifetime as Lifetime)
        }
      } ?: return "browser refresh agent for ${tfm.shortName}: did not connect in time"
      val urls = host.javaClass.getMethod("getWsUrls").invoke(host) as List<*>
      return "browser refresh agent for ${tfm.shortName} started: ${host.javaClass.simpleName}, pages connect to ${urls.joinToString()}"
    } catch (e: Exception) {
      val c = Instances.thrownBy(e)
      return "browser refresh agent for ${tfm.shortName} not started: ${c.message ?: c.javaClass.simpleName}"
    } finally {
      lifetime.terminate()
    }
  }
}
