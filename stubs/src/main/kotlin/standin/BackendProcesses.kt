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

  fun processes(): List<RdProcessInfoBase> = ProcessHandle.allProcesses().toList().mapNotNull { handle ->
    val pid = handle.pid().toInt()
    val maps = runCatching { File("/proc/$pid/maps").readLines() }.getOrNull() ?: return@mapNotNull InaccessibleProcessInfo(pid)
    val runtimes = runtimes(maps.map { it.substringAfterLast(' ') }.toSet())
    if (runtimes.isEmpty()) return@mapNotNull null
    val name = handle.info().command().map { File(it).name }.orElse(pid.toString())
    GenericProcessInfoBase(pid, name, architecture(pid), runtimes)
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

  /** The machine of the process's executable (its ELF header), else this machine's. */
  fun architecture(pid: Int): PlatformArchitecture {
    val header = runCatching { File("/proc/$pid/exe").inputStream().use { it.readNBytes(20) } }.getOrNull()
    val machine = if (header != null && header.size == 20 && header[0] == 0x7f.toByte()) (header[18].toInt() and 0xff) or ((header[19].toInt() and 0xff) shl 8) else -1
    return when (machine) {
      0x3E -> PlatformArchitecture.X64
      0xB7 -> PlatformArchitecture.Arm64
      0x03 -> PlatformArchitecture.X86
      else -> when (System.getProperty("os.arch")) {
        "amd64", "x86_64" -> PlatformArchitecture.X64
        "aarch64" -> PlatformArchitecture.Arm64
        "x86", "i386" -> PlatformArchitecture.X86
        else -> PlatformArchitecture.Unknown
      }
    }
  }
}
