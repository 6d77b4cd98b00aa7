// Stand-in host: plays the attach step of the attach-to-process dialog for a .NET process (the provider offers it only for processes that load the .NET runtime): makes the attach run profile for the process and runs it with the .NET debug runner, printing how far it gets.
package standin

import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.process.ProcessInfo
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import org.jetbrains.concurrency.Promise
import java.util.concurrent.TimeUnit

/** The process is the one the setting standin.attach.pid names, else the one that started the launcher. */
object AttachProfileJob {
  private const val PROFILE = "com.jetbrains.rider.run.dotNetCore.DotNetCoreAttachProfile"
  private const val RUNNER = "com.jetbrains.rider.debugger.DotNetDebugRunner"

  fun jobs(): List<Job> {
    if (PartClasses.load(PROFILE) == null || PartClasses.load(RUNNER) == null) return emptyList()
    return listOf(Job("attachProfile:DotNetCoreAttachProfile", "003_com") { project -> run(project) })
  }

  private fun run(project: Project): String {
    val pid = attachPid()
    val info = processInfo(pid) ?: return "no process $pid"
    val profileClass = Instances.loadClass(PROFILE)
    val profile = profileClass.getConstructor(ProcessInfo::class.java, PlatformArchitecture::class.java, String::class.java)
      .newInstance(info, BackendProcesses.architecture(pid), "Attach to .NET process") as RunProfile
    val executor = DefaultDebugExecutor.getDebugExecutorInstance()
    val environment = ExecutionEnvironment(profile, executor, project, null)
    val state = profile.getState(executor, environment) ?: return "attach profile '${profile.name}' gives no state"
    val runner = Instances.create(Instances.loadClass(RUNNER))
    val outcome = AttachDebuggerJob.attach(project) {
      @Suppress("UNCHECKED_CAST")
      val start = com.intellij.execution.runners.AsyncProgramRunner::class.java.getDeclaredMethod("execute", ExecutionEnvironment::class.java, RunProfileState::class.java)
      start.isAccessible = true  // the runner's start with a state, as the platform's execution manager calls it
      (start.invoke(runner, environment, state) as Promise<Any?>).blockingGet(60, TimeUnit.SECONDS)
    }
    return "attach profile '${profile.name}' (${state.javaClass.simpleName}) for process $pid (${info.executableName}, ${BackendProcesses.architecture(pid)}):\n$outcome"
  }
}
