// Stand-in for the backend's debugger helper: ready once the solution loads; it reads the bundled folder's files for the JIT debugger's assemblies and file versions.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.debuggerHelper.GetFileVersionInfoResult
import com.jetbrains.rider.model.debuggerHelper.debuggerHelperModel
import java.io.File

/** Served after the solution loads. The JIT debugger's assemblies are the bundled folder's `*.dll` files; a version is read from the binary's version resource. */
object BackendDebuggerHelper {
  fun serve(project: Project) {
    val solution = Solution.of(project)
    val model = solution.debuggerHelperModel
    model.getJITDebuggerAssemblies.set { _, _ -> bundled().listFiles().orEmpty().filter { it.name.endsWith(".dll", true) }.map { it.nameWithoutExtension }.sorted() }
    model.getFileVersionInfo.set { _, path -> fileVersion(File(path)) }
    if (solution.isLoaded.valueOrNull == true) model.isReady.set(true)
  }

  private fun bundled() = File(System.getProperty("rider.bundled.dir") ?: OutsidePrograms.folder.path)

  /** The product version of VS_FIXEDFILEINFO (signature 0xFEEF04BD), which a Windows binary's version resource holds. */
  fun fileVersion(file: File): GetFileVersionInfoResult {
    if (!file.isFile) error("no file $file")
    val bytes = file.readBytes()
    val signature = byteArrayOf(0xBD.toByte(), 0x04, 0xEF.toByte(), 0xFE.toByte())
    val at = (0..bytes.size - 24).firstOrNull { i -> (0..3).all { bytes[i + it] == signature[it] } } ?: error("$file has no version resource")
    fun word(offset: Int) = (bytes[at + offset].toInt() and 0xff) or ((bytes[at + offset + 1].toInt() and 0xff) shl 8)
    return GetFileVersionInfoResult(word(18), word(16), word(22), word(20))
  }
}
