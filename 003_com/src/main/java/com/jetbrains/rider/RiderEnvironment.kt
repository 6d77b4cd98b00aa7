package com.jetbrains.rider

import java.io.File

/**
 * Where the IDE's bundled backend and tools lie and where it writes logs. The folders come from the
 * system properties rider.bundled.dir and rider.log.dir (set by the start script or a test).
 */
object RiderEnvironment {
  private fun dir(property: String, default: String): File = File(System.getProperty(property) ?: default)

  val riderBackendDirectory: File
    get() = dir("rider.bundled.dir", File(System.getProperty("user.dir"), "lib/backend").path)

  val bundledBinDir: File
    @JvmName("bundledBinDirectory") get() = riderBackendDirectory

  fun getBundledBinDir(): File = bundledBinDir

  val logDirectory: File
    get() = dir("rider.log.dir", File(System.getProperty("java.io.tmpdir"), "ide-logs").path)

  val logBackendConf: String
    @JvmName("logBackendConfValue") get() = File(riderBackendDirectory, "log.conf").path

  fun getLogBackendConf(): String = logBackendConf

  val debuggerWorkerThreadDumpDirFallback: File
    get() = File(logDirectory, "DebuggerWorker")

  fun getBundledFileOrNull(name: String, ignoreCase: Boolean = false): File? {
    val exact = File(riderBackendDirectory, name)
    if (exact.isFile) return exact
    if (!ignoreCase) return null
    return riderBackendDirectory.listFiles()?.firstOrNull { it.isFile && it.name.equals(name, ignoreCase = true) }
  }

  fun getBundledFile(name: String): File =
    getBundledFileOrNull(name) ?: throw java.io.FileNotFoundException("No bundled file $name in $riderBackendDirectory")

  fun createProcessBuilderForAssembly(assemblyPath: String, vararg args: String): ProcessBuilder {
    val command = AssemblyExecutionContext.create(File(assemblyPath)).command() + args
    return ProcessBuilder(command).directory(File(assemblyPath).parentFile)
  }
}

/** How a .NET assembly is started on this machine: directly on Windows, through the dotnet host elsewhere. */
class AssemblyExecutionContext private constructor(val assembly: File, val host: String?) {
  fun command(): List<String> = listOfNotNull(host, assembly.path)

  fun fillCommandLine(commandLine: com.intellij.execution.configurations.GeneralCommandLine) {
    if (host == null) {
      commandLine.exePath = assembly.path
    }
    else {
      commandLine.exePath = host
      commandLine.addParameter(assembly.path)
    }
  }

  companion object {
    fun create(assembly: File): AssemblyExecutionContext {
      val windows = com.jetbrains.rider.util.OSKind.current() == com.jetbrains.rider.util.OSKind.Windows
      if (windows) return AssemblyExecutionContext(assembly, null)
      val dll = File(assembly.parentFile, assembly.nameWithoutExtension + ".dll")
      return AssemblyExecutionContext(if (dll.isFile) dll else assembly, System.getProperty("rider.dotnet.path") ?: "dotnet")
    }
  }
}
