package com.jetbrains.rider.diagnostics.dotnetSelfProfiling

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.TimeUnit

data class ProfiledProcessInfo(val name: String, val pid: Int)

object DotnetSelfProfiler {
  enum class SnapshotKind { Timeline, Sampling, Memory }
}

/**
 * Profiles a running .NET process with the .NET diagnostics tools found on the PATH: dotnet-trace
 * records a trace until the caller's stop condition ends, dotnet-gcdump takes a memory snapshot.
 * The result is the snapshot file, in [outputDirectory] or the temporary folder.
 */
object DotnetSelfProfilerRunner {
  private val logger = Logger.getInstance(DotnetSelfProfilerRunner::class.java)

  fun profilerCommand(process: ProfiledProcessInfo, kind: DotnetSelfProfiler.SnapshotKind, output: File): GeneralCommandLine = when (kind) {
    DotnetSelfProfiler.SnapshotKind.Memory ->
      GeneralCommandLine("dotnet-gcdump", "collect", "-p", process.pid.toString(), "-o", output.path)
    DotnetSelfProfiler.SnapshotKind.Sampling ->
      GeneralCommandLine("dotnet-trace", "collect", "-p", process.pid.toString(), "--profile", "cpu-sampling", "-o", output.path)
    DotnetSelfProfiler.SnapshotKind.Timeline ->
      GeneralCommandLine("dotnet-trace", "collect", "-p", process.pid.toString(), "-o", output.path)
  }

  /**
   * Starts recording; for a trace, [waitForStop] runs while it records and the recording ends when
   * it returns. Returns the snapshot file, or null when the tool wrote none. Throws when the tool
   * cannot be started or fails.
   */
  suspend fun startProfiling(
    process: ProfiledProcessInfo,
    kind: DotnetSelfProfiler.SnapshotKind,
    project: StateFlow<Project?>,
    outputDirectory: File?,
    openOutsideOfIde: Boolean,
    isNativeApplication: Boolean = false,
    waitForStop: suspend CoroutineScope.() -> Unit,
  ): File? = withContext(Dispatchers.IO) {
    val extension = if (kind == DotnetSelfProfiler.SnapshotKind.Memory) "gcdump" else "nettrace"
    val folder = outputDirectory ?: File(System.getProperty("java.io.tmpdir"))
    val output = File(folder, "${process.name}-${process.pid}-${kind.name.lowercase()}-${System.currentTimeMillis()}.$extension")
    val command = profilerCommand(process, kind, output)
    logger.info("Profiling ${process.name} (${process.pid}), ${kind.name}${if (isNativeApplication) ", native" else ""}: ${command.commandLineString}")
    val started = command.createProcess()
    if (kind != DotnetSelfProfiler.SnapshotKind.Memory) {
      try {
        coroutineScope { waitForStop() }
      } finally {
        // dotnet-trace ends its recording and writes the file when its input ends.
        runCatching { started.outputStream.close() }
        if (!started.waitFor(30, TimeUnit.SECONDS)) started.destroy()
      }
    }
    val exitCode = started.waitFor()
    check(exitCode == 0) { "${command.exePath} exited with code $exitCode" }
    output.takeIf { it.isFile }
  }
}
