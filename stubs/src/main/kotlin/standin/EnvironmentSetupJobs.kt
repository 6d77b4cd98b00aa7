// Stand-in host: the environment setup step and the backend's request to install a .NET SDK (neither in the tree) as jobs: the part's environment analyzer and SDK installer run with their downloads from the server that RIDER_EA_SERVER_URL names.
package standin

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.EnvironmentUtil
import com.jetbrains.rider.model.RdInstallModel
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.reflect.full.callSuspend
import kotlinx.coroutines.runBlocking

/**
 * The downloads come from the server that the environment variable RIDER_EA_SERVER_URL names (a server on this machine,
 * e.g. http://localhost:8000/ or a file: URL), the fixed addresses from where rider.download.redirect=<address>=<address here>
 * sends them; with neither the jobs do not run. The signatures are checked against the master key in the file standin.pgp.masterKey
 * names. The SDK asked for is standin.sdk.version or standin.sdk.channel (unset: the latest), standin.sdk.prerelease=true allows
 * previews; it is installed in ~/.dotnet of user.home. standin.environment.wait is how long the analysis is waited for (ms, default 10000).
 */
object EnvironmentSetupJobs {
  private const val analyzer = "com.jetbrains.rider.environmentSetup.EnvironmentAnalyzer"
  private const val installer = "com.jetbrains.rider.environmentSetup.NetSdkInstaller"
  private const val serverVar = "RIDER_EA_SERVER_URL"

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf(analyzer) ?: return emptyList()
    return listOf(Job("environment:EnvironmentAnalyzer", plugin) { p -> analyze(p) },
                  Job("environment:NetSdkInstaller", plugin) { p -> install(p) })
  }

  private fun noServer(): String? =
    if (EnvironmentUtil.getValue(serverVar).isNullOrBlank() && System.getProperty("rider.download.redirect").isNullOrBlank())
      "the downloads need a server: set $serverVar to one on this machine, or rider.download.redirect to send the fixed addresses to one (this machine has no network)"
    else null

  private fun analyze(project: Project): String {
    noServer()?.let { return "environment analysis not run: $it" }
    BackendShell.serve(project)
    val cls = Instances.loadClass(analyzer)
    val a = cls.getConstructor(Project::class.java, Boolean::class.javaPrimitiveType).newInstance(project, false)
    val done = CountDownLatch(1)
    val wait = System.getProperty("standin.environment.wait")?.toLong() ?: 10_000L
    var outcome = "no answer within $wait ms: the local analysis asks the backend's shell, which the stand-in backend does not start"
    val onDone = { components: List<*>, local: Any, remote: Any ->
      fun error(r: Any) = r.javaClass.getMethod("getError").invoke(r) as Throwable?
      outcome = "components: " + (if (components.isEmpty()) "none for this system" else components.joinToString()) +
                (error(local)?.let { "\n  the local analysis failed: ${it.message ?: it.javaClass.simpleName}" } ?: "") +
                (error(remote)?.let { "\n  the published component list could not be fetched: ${it.message ?: it.javaClass.simpleName}" } ?: "")
      done.countDown()
    }
    val onError = { message: String -> outcome = "failed: $message"; done.countDown() }
    cls.getMethod("analyze", Function3::class.java, Function1::class.java, Function1::class.java).invoke(a, onDone, onError, { _: Any? -> true })
    done.await(wait, TimeUnit.MILLISECONDS)
    val companion = cls.getField("Companion").get(null)
    val url = companion.javaClass.getMethod("getConfigFileUrl").invoke(companion)
    return "environment analysis (published list $url): $outcome"
  }

  private fun install(project: Project): String {
    noServer()?.let { return "SDK install not run: $it" }
    BackendShell.serve(project)
    val service = ApplicationManager.getApplication().getService(Instances.loadClass(installer))
    val model = RdInstallModel(System.getProperty("standin.sdk.version"), System.getProperty("standin.sdk.channel"), null,
                               System.getProperty("standin.sdk.prerelease")?.toBoolean())
    val before = com.intellij.notification.Notifications.Bus.shown.size
    runBlocking { service::class.members.first { it.name == "install" }.callSuspend(service, project, model) }
    val told = com.intellij.notification.Notifications.Bus.shown.drop(before).map { "${it.title}: ${it.content}" }
    val sdks = java.io.File(System.getProperty("user.home"), ".dotnet/sdk").list().orEmpty().sorted()
    return "SDK install (version ${model.version ?: "latest"}, channel ${model.channel ?: "latest"}, runtime ${BackendShell.runtimeId()}): " +
           (if (told.isEmpty()) "nothing installed and nothing reported" else told.joinToString("; ")) +
           "\n  ~/.dotnet/sdk holds: " + (if (sdks.isEmpty()) "nothing" else sdks.joinToString())
  }
}
