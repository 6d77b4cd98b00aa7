// Stand-in host: the attach dialog's SSH host (its process list is the platform's, not in the tree) as a job: the part finds out the remote machine, checks its debugger tools, uploads them when they are missing (the user's choice), lists the .NET processes there through its enumerator and attaches to one.
package standin

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.remote.SimpleRemoteCredentials
import com.intellij.xdebugger.attach.XAttachDebuggerProvider
import com.intellij.xdebugger.attach.XAttachHost
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.GenericProcessInfoBase
import com.jetbrains.rider.model.ProcessEnumeratorWire
import com.jetbrains.rider.model.RdProcessInfoBase
import kotlin.reflect.full.callSuspend
import kotlinx.coroutines.runBlocking

/**
 * The machine is standin.ssh.host (default localhost), standin.ssh.port (22) and standin.ssh.user (this user); the process attached to is
 * standin.attach.pid, else the first listed. The tools' server serves debugger-tools/ of the bundled folder (see OutsidePrograms.debuggerTools).
 */
object SshAttachJob {
  private const val holder = "com.jetbrains.rider.debugger.attach.processes.MsClrRemoteAttachableHolder"
  private const val pkg = "com.jetbrains.rider.debugger.attach.remoting.tools"

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf(holder) ?: return emptyList()
    return listOf(Job("sshAttach:MsClrRemoteAttachableHolder", plugin) { p -> run(p) })
  }

  private fun run(project: Project): String {
    val credentials = SimpleRemoteCredentials(System.getProperty("standin.ssh.host", "localhost"),
                                              System.getProperty("standin.ssh.port", "22").toInt(),
                                              System.getProperty("standin.ssh.user", System.getProperty("user.name")))
    val at = "${credentials.userName}@${credentials.host}:${credentials.port}"
    val versions = Instances.loadClass("com.jetbrains.rider.debugger.attach.remoting.RiderVersions")
    OutsidePrograms.debuggerTools(versions.getMethod("getExpectedBuildArtifactVersion").invoke(versions.kotlin.objectInstance).toString())
    val remoteClass = Instances.loadClass("$pkg.remote.DefaultRemoteDebuggerTools")
    val companion = remoteClass.getField("Companion").get(null)
    val remote = try {
      runBlocking { companion::class.members.first { it.name == "create" }.callSuspend(companion, credentials, project) }!!
    } catch (e: Exception) {
      return "remote machine $at not reached: ${Instances.rootCause(e).message}"
    }
    val machine = remoteClass.getMethod("getMachine").invoke(remote)
    val cpu = machine.javaClass.getMethod("getCpuKind").invoke(machine)
    val local = Instances.loadClass("$pkg.local.DefaultLocalDebuggerTools").constructors.single().newInstance(project, cpu)
    val tools = Instances.loadClass("$pkg.DebuggerTools").constructors.single().newInstance(local, remote)
    val lifetime = LifetimeDefinition()
    val out = StringBuilder("remote machine $at: ${machine.javaClass.simpleName} ($cpu)")
    try {
      fun status(s: Any?) = s.toString().substringAfterLast('$').substringBefore('@') +
        (runCatching { s!!.javaClass.getMethod("getException").invoke(s) as Throwable }.getOrNull()?.let { ": ${Instances.rootCause(it).message}" } ?: "")
      val checked = remoteClass.getMethod("checkSync", Lifetime::class.java).invoke(remote, lifetime)
      out.append("\ndebugger tools there: ${status(checked)}")
      if (status(checked) != "Ok") {
        // the user chooses to upload the tools
        val uploaded = try {
          status(remoteClass.getMethod("uploadSync", Instances.loadClass("$pkg.local.LocalDebuggerTools"), Lifetime::class.java).invoke(remote, local, lifetime))
        } catch (e: Exception) {
          "failed: ${Instances.rootCause(e).message}"
        }
        out.append("\nupload: $uploaded")
      }
      val h = Instances.loadClass(holder).getConstructor(tools.javaClass, Lifetime::class.java).newInstance(tools, lifetime)
      val processes = runBlocking { h::class.members.first { it.name == "getProcesses" }.callSuspend(h, lifetime, project) } as List<*>
      val worker = generateSequence<Class<*>>(h.javaClass) { it.superclass }.firstNotNullOfOrNull { c -> c.declaredFields.firstOrNull { it.name == "worker" } }
        ?.also { it.isAccessible = true }?.get(h)
      val why = worker?.javaClass?.methods?.firstOrNull { it.name == "getUploadStatus" }?.invoke(worker)?.let { " (no enumerator started: ${status(it)})" } ?: ""
      out.append("\n.NET processes: ${processes.size}$why" + processes.joinToString("") { "\n  " + ProcessEnumeratorWire.encode(it as RdProcessInfoBase).replace('\t', ' ') })
      val pid = System.getProperty("standin.attach.pid")?.toInt()
      val process = processes.filterIsInstance<GenericProcessInfoBase>().firstOrNull { pid == null || it.id == pid } ?: return out.toString()
      val info = Instances.loadClass("com.jetbrains.rider.debugger.attach.RiderRemoteProcessInfo").constructors.single()
        .newInstance(process, process.id, process.name, process.name, "") as ProcessInfo
      val host = Instances.loadClass("com.jetbrains.rider.debugger.attach.remoting.RiderSshAttachHost").constructors.single().newInstance(project, credentials) as XAttachHost
      val provider = XAttachDebuggerProvider.EP.extensionList.first { it.javaClass.simpleName == "MsClrAttachProvider" }
      val debugger = provider.getAvailableDebuggers(project, host, info, UserDataHolderBase()).firstOrNull() ?: return out.append("\nno debugger offered for process ${process.id}").toString()
      out.append("\nattach to process ${process.id} with '${debugger.debuggerDisplayName}': " + AttachDebuggerJob.attach(project) { debugger.attachDebugSession(project, host, info) })
    } catch (e: Exception) {
      out.append("\nlisting its processes failed: ${Instances.rootCause(e).message}")
    } finally {
      lifetime.terminate()
    }
    return out.toString()
  }
}
