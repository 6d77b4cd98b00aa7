// Stand-in host: hands a command line to a registered application starter, as a second launch of the IDE would, and prints its answer.
package standin

import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import com.intellij.util.execution.ParametersListUtil
import kotlinx.coroutines.runBlocking

/** The arguments after the command are the setting standin.appStarter.args; with none the starter is only described. An attach it starts is waited for as AttachDebuggerJob says. */
object AppStarterJob : JobKind("com.intellij.appStarter", "appStarter") {
  override fun run(project: Project, reg: Registration): String {
    val command = reg.attributes["id"] ?: reg.implementation!!.substringAfterLast('.')
    val starter = ExtensionInstances.instance(reg) as ApplicationStarter
    val args = ParametersListUtil.parse(System.getProperty("standin.appStarter.args", ""))
    if (args.isEmpty()) return "starter '$command' (headless: ${starter.isHeadless()}, takes command lines: ${starter.canProcessExternalCommandLine()}); set standin.appStarter.args to run it"
    if (!starter.canProcessExternalCommandLine()) return "starter '$command' does not take command lines from a running instance"
    val wait = System.getProperty("standin.appStarter.wait")?.toLong() ?: 10_000L
    val result = runBlocking { kotlinx.coroutines.withTimeoutOrNull(wait) { starter.processExternalCommandLine(listOf(command) + args, project.basePath) } }
                 ?: return "starter '$command' gave no answer within $wait ms (standin.appStarter.wait)"
    val answer = "starter '$command' answered exit code ${result.exitCode}" + (result.message?.let { ": $it" } ?: "")
    val pid = args.firstNotNullOfOrNull { it.toIntOrNull() }
    if (result.exitCode != 0 || pid == null) return answer
    if (processInfo(pid) == null) return "$answer; no process $pid, so nothing is attached"
    return answer + "\n" + AttachDebuggerJob.attach(project) {}
  }
}
