// Stand-in for the backend's process enumerator: the managed processes of this machine, found by the .NET runtime libraries mapped into each.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.GenericCoreClrRuntime
import com.jetbrains.rider.model.GenericProcessInfoBase
import com.jetbrains.rider.model.InaccessibleProcessInfo
import com.jetbrains.rider.model.MonoRuntime
import com.jetbrains.rider.model.ProcessRuntimeInformation
import com.jetbrains.rider.model.RdProcessInfoBase
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture
import com.jetbrains.rider.model.processEnumeratorModel
import java.io.File

/** A process whose memory map this user cannot read is reported as inaccessible; one with no runtime mapped is left out. */
object BackendProcesses {
  fun serve(project: Project) {
    Solution.of(project).processEnumeratorModel.getProcesses.set { _, _ -> processes() }
  }

  private fun processes(): List<RdProcessInfoBase> = ProcessHandle.allProcesses().toList().mapNotNull { handle ->
    val pid = handle.pid().toInt()
    val maps = runCatching { File("/proc/$pid/maps").readLines() }.getOrNull() ?: return@mapNotNull InaccessibleProcessInfo(pid)
    val runtimes = runtimes(maps.map { it.substringAfterLast(' ') }.toSet())
    if (runtimes.isEmpty()) return@mapNotNull null
    val name = handle.info().command().map { File(it).name }.orElse(pid.toString())
    GenericProcessInfoBase(pid, name, architecture(), runtimes)
  }

  /** libcoreclr is .NET (its version is the name of its folder), libmonosgen is Mono. */
  private fun runtimes(libraries: Set<String>): List<ProcessRuntimeInformation> = libraries.mapNotNull { path ->
    val file = File(path)
    when {
      file.name == "libcoreclr.so" -> GenericCoreClrRuntime(file.parentFile?.name ?: "")
      file.name.startsWith("libmonosgen") -> MonoRuntime("")
      else -> null
    }
  }

  private fun architecture(): PlatformArchitecture = when (System.getProperty("os.arch")) {
    "amd64", "x86_64" -> PlatformArchitecture.X64
    "aarch64" -> PlatformArchitecture.Arm64
    "x86", "i386" -> PlatformArchitecture.X86
    else -> PlatformArchitecture.Unknown
  }
}
