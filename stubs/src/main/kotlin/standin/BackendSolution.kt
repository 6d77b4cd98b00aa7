// Stand-in for the backend loading the solution of the project folder: the runnable projects it reports, one per project file (*.csproj, *.fsproj, *.vbproj) that builds an application.
package standin

import com.intellij.execution.RunManager
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.ProjectPropertyValue
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.RdVersionInfo
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.RunnableProjectKind
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.model.riderSolutionLifecycle
import java.io.File

/**
 * A project with Properties/launchSettings.json is reported as kind LaunchSettings, another application (OutputType Exe or WinExe)
 * as DotNetCore, or Console for a .NET Framework target; libraries are not runnable. An application with an Apple target framework
 * (net8.0-ios, net8.0-maccatalyst) is reported as MAUI, the kind the iOS run configuration takes. Its outputs are the executables the build
 * makes, bin/Debug/<tfm>/<name> (the .NET app host; <name>.exe on Windows and for .NET Framework), one per target framework. The solution counts as loaded, with its project model ready, once the folder holds a project file.
 */
object BackendSolution {
  private val projectFileName = Regex(".*\\.(cs|fs|vb)proj")

  /** The project files of the folder, up to three folders deep, by path. */
  fun projectFiles(root: File): List<File> = root.walk().maxDepth(3).filter { it.isFile && projectFileName.matches(it.name) }.sortedBy { it.path }.toList()

  fun load(project: Project) {
    val files = projectFiles(File(project.basePath ?: return))
    if (files.isEmpty()) return
    val solution = Solution.of(project)
    solution.runnableProjectsModel.projects.set(files.mapNotNull { runnable(it) })
    solution.isLoaded.set(true)
    solution.riderSolutionLifecycle.isProjectModelReady.set(true)
    solution.runnableProjectsModel.getProjectProperties.set { _, args -> evaluate(File(args.projectFilePath), args.properties) }
  }

  private fun runnable(file: File): RunnableProject? {
    val text = file.readText()
    fun property(name: String) = Regex("<$name>\\s*([^<]*?)\\s*</$name>").find(text)?.groupValues?.get(1)
    val hasLaunchSettings = file.resolveSibling("Properties/launchSettings.json").isFile
    val outputType = property("OutputType") ?: if (text.contains("Sdk=\"Microsoft.NET.Sdk.Web")) "Exe" else "Library"
    if (!hasLaunchSettings && !outputType.equals("Exe", true) && !outputType.equals("WinExe", true)) return null
    val name = file.nameWithoutExtension
    val assembly = property("AssemblyName") ?: name
    val tfms = (property("TargetFrameworks") ?: property("TargetFramework") ?: "").split(';').map { it.trim() }.filter { it.isNotEmpty() }
    val outputs = tfms.map { tfm ->
      val id = frameworkId(tfm)
      val dir = file.resolveSibling("bin/Debug/$tfm")
      val appHost = id.isNetFramework || System.getProperty("os.name").startsWith("Windows")
      ProjectOutput(id, dir.resolve(assembly + if (appHost) ".exe" else "").path, emptyList(), dir.path, "", "Debug")
    }
    val kind = when {
      tfms.any { Regex("-(ios|maccatalyst)").containsMatchIn(it) } -> "MAUI"
      hasLaunchSettings -> "LaunchSettings"
      outputs.any { it.tfm?.isNetFramework == true } -> "Console"
      else -> "DotNetCore"
    }
    return RunnableProject(name, name, file.path, RunnableProjectKind(kind), outputs, emptyList(), null, emptyList())
  }

  /** The properties as the project file sets them; as in MSBuild, a property that is not set is empty. */
  private fun evaluate(file: File, names: List<String>): List<ProjectPropertyValue> {
    val text = if (file.isFile) file.readText() else ""
    return names.map { name -> ProjectPropertyValue(name, Regex("<$name>\\s*([^<]*?)\\s*</$name>").find(text)?.groupValues?.get(1) ?: "") }
  }

  /** netX.Y and netcoreappX.Y are .NET (Core); netNNN (net48) is .NET Framework. */
  private fun frameworkId(tfm: String): RdTargetFrameworkId {
    val core = tfm.startsWith("netcoreapp") || Regex("net\\d+\\.\\d+.*").matches(tfm)
    val digits = tfm.removePrefix("netcoreapp").removePrefix("net").substringBefore('-')
    val parts = if ('.' in digits) digits.split('.').map { it.toIntOrNull() ?: 0 } else digits.map { it.digitToIntOrNull() ?: 0 }
    return RdTargetFrameworkId(RdVersionInfo(parts.getOrElse(0) { 0 }, parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 }), tfm, tfm, core, !core)
  }

  /** Waits while configurations are still being made from the reported projects (as the run configuration list settles after loading). */
  fun settleRunConfigurations(project: Project) {
    if (Solution.of(project).isLoaded.valueOrNull != true) return
    val runManager = RunManager.getInstance(project)
    var count = -1
    val deadline = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < deadline) {
      Thread.sleep(300)
      if (runManager.allSettings.size == count) break
      count = runManager.allSettings.size
    }
  }

  /** The files the user selected, as the setting standin.selection names them (paths in the project folder, separated by `,`); null when unset. */
  fun selection(project: Project): Array<com.intellij.openapi.vfs.VirtualFile>? =
    System.getProperty("standin.selection")?.split(',')?.mapNotNull { com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(File(project.basePath, it.trim())) }?.toTypedArray()
}
