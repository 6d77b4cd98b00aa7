package com.jetbrains.dpa.monitoring

import com.intellij.util.system.CpuArch
import java.io.File
import java.io.RandomAccessFile
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * What the Monitoring tool window shows about a process, read from the OS once.
 */
class ProcessInfo(
  val processId: Int,
  val processName: String?,
  val fileName: String,
  val commandLine: String,
  val startTime: LocalDateTime,
  val processArchitecture: CpuArch?,
  val environmentVariables: List<String>
) {
  companion object {
    fun create(pid: Int): ProcessInfo? {
      val handle = ProcessHandle.of(pid.toLong()).orElse(null) ?: return null
      val info = handle.info()
      val fileName = info.command().orElse("")
      val commandLine = info.commandLine().orElse(null)
                        ?: procFile(pid, "cmdline")?.split('\u0000')?.filter { it.isNotEmpty() }?.joinToString(" ")
                        ?: fileName
      val processName = fileName.takeIf { it.isNotEmpty() }?.let { File(it).name }
                        ?: procFile(pid, "comm")?.trim()
      // Where the OS does not tell, the time the process was first seen.
      val startTime = info.startInstant().map { LocalDateTime.ofInstant(it, ZoneId.systemDefault()) }.orElse(LocalDateTime.now())
      val environment = procFile(pid, "environ")?.split('\u0000')?.filter { it.isNotEmpty() } ?: emptyList()
      return ProcessInfo(pid, processName, fileName, commandLine, startTime, architecture(pid), environment)
    }

    private fun procFile(pid: Int, name: String): String? =
      runCatching { File("/proc/$pid/$name").readText() }.getOrNull()

    private fun architecture(pid: Int): CpuArch? = runCatching {
      RandomAccessFile("/proc/$pid/exe", "r").use { file ->
        val header = ByteArray(20)
        file.readFully(header)
        if (header[0] != 0x7f.toByte() || header[1] != 'E'.code.toByte()) return null
        when ((header[18].toInt() and 0xff) or ((header[19].toInt() and 0xff) shl 8)) {
          0x03 -> CpuArch.X86
          0x3E -> CpuArch.X86_64
          0x28 -> CpuArch.ARM32
          0xB7 -> CpuArch.ARM64
          else -> CpuArch.OTHER
        }
      }
    }.getOrNull()
  }
}
