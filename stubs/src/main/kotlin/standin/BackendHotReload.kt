// Stand-in for the backend's hot reload: the sessions it starts for runs, and the delta builds of its Roslyn hot reload managers, which are answered as the run sets (the backend's Roslyn is not here).
package standin

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rider.model.BackendHotReloadSessionModel
import com.jetbrains.rider.model.BackendRuntimeHotReloadService
import com.jetbrains.rider.model.HotReloadAgentConnectionState
import com.jetbrains.rider.model.RdBuildDeltaKind
import com.jetbrains.rider.model.RdBuildDeltaResult
import com.jetbrains.rider.model.RdHotReloadDelta
import com.jetbrains.rider.model.RdHotReloadRpcInitModel
import com.jetbrains.rider.model.RdPreparedHotReloadProcess
import com.jetbrains.rider.model.hotReloadHostModel
import com.jetbrains.rider.model.rdRoslynHostModel
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * A session's pipe is `hotreload-<pid>-<n>`; a run's process prepared on it is the process of this machine whose environment names that
 * pipe (DOTNET_HOTRELOAD_NAMEDPIPE_NAME). A delta build answers standin.hotReload.build: Succeeded, NoChanges or Failed, with diagnostics
 * after a colon separated by `;` (unset: there is no Roslyn to build it); applying a built delta answers the errors of
 * standin.hotReload.apply (`;`-separated; unset: none). The deltas of a succeeded build, for a browser, are one of the process's module (its
 * executable's name), with no content, as no Roslyn compiled them.
 */
object BackendHotReload {
  private val sessions = AtomicInteger()
  private val builds = AtomicInteger()

  fun serve(project: Project) {
    Solution.of(project).hotReloadHostModel.startSession.set { _, request ->
      RdHotReloadRpcInitModel("hotreload-${ProcessHandle.current().pid()}-${sessions.incrementAndGet()}", request.provider)
    }
    BackendEditorModels.protocol(project).rdRoslynHostModel.hotReloadManagers.advise(project.lifetime) { event ->
      if (event.kind == AddRemove.Add) event.value.createSession.set { _, _ -> session() }
    }
  }

  private fun session() = BackendHotReloadSessionModel().apply {
    prepareRuntimeProcess.set { _, pipe -> processOn(pipe).let { RdPreparedHotReloadProcess(it, HotReloadAgentConnectionState.Connected, service(it)) } }
    prepareDebugProcess.set { _, pid -> RdPreparedHotReloadProcess(pid, HotReloadAgentConnectionState.Connected, service(pid)) }
  }

  private fun service(pid: Int) = BackendRuntimeHotReloadService().apply {
    val built = java.util.concurrent.ConcurrentHashMap<Int, RdBuildDeltaKind>()
    buildDelta.set { _, _ ->
      val answer = System.getProperty("standin.hotReload.build") ?: error("the backend's Roslyn is not here to build a delta: set standin.hotReload.build")
      val kind = RdBuildDeltaKind.valueOf(answer.substringBefore(':'))
      RdBuildDeltaResult(kind, answer.substringAfter(':', "").split(';').filter { it.isNotBlank() }, builds.incrementAndGet()).also { built[it.buildId] = kind }
    }
    getHotReloadDelta.set { _, buildId ->
      val module = ProcessHandle.of(pid.toLong()).flatMap { it.info().command() }.map { File(it).name }.orElse("$pid")
      if (built[buildId] == RdBuildDeltaKind.Succeeded) listOf(RdHotReloadDelta(module, ByteArray(0), ByteArray(0), ByteArray(0))) else emptyList()
    }
    applyDelta.set { _, _ -> System.getProperty("standin.hotReload.apply").orEmpty().split(';').filter { it.isNotBlank() } }
  }

  private fun processOn(pipe: String): Int {
    val named = "DOTNET_HOTRELOAD_NAMEDPIPE_NAME=$pipe"
    return File("/proc").listFiles { f -> f.name.all { it.isDigit() } }.orEmpty()
             .firstOrNull { dir -> runCatching { dir.resolve("environ").readText().split('\u0000').contains(named) }.getOrDefault(false) }
             ?.name?.toInt() ?: error("no process of this machine is connected to the hot reload pipe $pipe")
  }
}
