package com.jetbrains.rider.runtime

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.runtime.dotNetCore.DotNetCoreRuntime
import java.io.File

/**
 * The .NET runtimes the project runs its applications with. The dotnet CLI is the one named by the
 * system property rider.dotnet.path, else the first "dotnet" on the PATH; none when neither is there.
 */
@Service(Service.Level.PROJECT)
class RiderDotNetActiveRuntimeHost(private val project: Project) {
  val dotNetCoreRuntime = Property<DotNetCoreRuntime?>(findDotNetCli()?.let { DotNetCoreRuntime(it.path) })

  /**
   * The runtime for .NET Framework programs: Mono when [useMono] (or off Windows), else the
   * Framework itself. Neither is detected by this IDE, so the result tells which one is missing.
   */
  fun getCurrentClassicNetRuntime(useMono: Boolean): RuntimeDetectionResult {
    val isWindows = System.getProperty("os.name").startsWith("Windows", ignoreCase = true)
    return if (useMono || !isWindows) RuntimeDetectionResult.notFound("Mono runtime is not found")
    else RuntimeDetectionResult.notFound(".NET Framework runtime is not available to run programs here")
  }

  companion object {
    fun getInstance(project: Project): RiderDotNetActiveRuntimeHost = project.service()

    fun findDotNetCli(): File? {
      System.getProperty("rider.dotnet.path")?.let { return File(it).takeIf { f -> f.canExecute() } }
      val path = System.getenv("PATH") ?: return null
      return path.split(File.pathSeparatorChar).asSequence()
        .flatMap { dir -> DotNetCoreRuntime.possibleDotNetCoreExecutables.asSequence().map { File(dir, it) } }
        .firstOrNull { it.isFile && it.canExecute() }
    }
  }
}
