// Stand-in for the backend loading the solution of the project folder: the runnable projects it reports, one per project file (*.csproj, *.fsproj, *.vbproj) that builds an application.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.CustomAttribute
import com.jetbrains.rider.model.Key
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.ProjectPropertyValue
import com.jetbrains.rider.model.PublishXmlModel
import com.jetbrains.rider.model.PublishableProjectModel
import com.jetbrains.rider.model.PublishableProjectOutput
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.RdVersionInfo
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.RunnableProjectKind
import com.jetbrains.rider.model.publishableProjectsModel
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.model.solutionBuildModel
import com.jetbrains.rider.model.riderSolutionLifecycle
import java.io.File

/**
 * A project with Properties/launchSettings.json is reported as kind LaunchSettings, another application (OutputType Exe or WinExe)
 * as DotNetCore, or Console for a .NET Framework target; libraries are not runnable. An application with an Apple target framework
 * (net8.0-ios, net8.0-maccatalyst) is reported as MAUI, the kind the iOS run configuration takes, with its assembly name and whether it is
 * SDK-style. Its outputs are the executables the build makes, bin/Debug/<tfm>/<name> (the .NET app host; <name>.exe on Windows and for
 * .NET Framework), one per target framework; an Apple one's folder is that of its runtime identifier (by default the simulator's of this
 * machine's CPU). The solution counts as loaded, with its project model ready, once the folder holds a project file.
 */
object BackendSolution {
  private val projectFileName = Regex(".*\\.(cs|fs|vb)proj")

  /** The project files of the folder, up to three folders deep, by path. */
  fun projectFiles(root: File): List<File> = root.walk().maxDepth(3).filter { it.isFile && projectFileName.matches(it.name) }.sortedBy { it.path }.toList()

  fun load(project: Project) {
    val files = projectFiles(File(project.basePath ?: return))
    if (files.isEmpty()) return
    val solution = Solution.of(project)
    BackendEditorModels.serve(project)
    BackendHotReload.serve(project)
    solution.runnableProjectsModel.projects.set(files.mapNotNull { runnable(it) })
    for (file in files) solution.publishableProjectsModel.publishableProjects[java.util.UUID.nameUUIDFromBytes(file.path.toByteArray())] = publishable(file)
    solution.isLoaded.set(true)
    solution.solutionBuildModel.ready.set(true)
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
    val arch = if (System.getProperty("os.arch").let { it.contains("aarch64") || it.contains("arm64") }) "arm64" else "x64"
    val outputs = tfms.map { tfm ->
      val id = frameworkId(tfm)
      val apple = Regex("-(ios|maccatalyst)").find(tfm)?.groupValues?.get(1)?.let { if (it == "ios") "iossimulator" else it }
      val dir = file.resolveSibling("bin/Debug/$tfm" + (apple?.let { "/" + (property("RuntimeIdentifier") ?: "$it-$arch") } ?: ""))
      val appHost = id.isNetFramework || System.getProperty("os.name").startsWith("Windows")
      ProjectOutput(id, dir.resolve(assembly + if (appHost) ".exe" else "").path, emptyList(), dir.path, "", "Debug")
    }
    val kind = when {
      tfms.any { Regex("-(ios|maccatalyst)").containsMatchIn(it) } -> "MAUI"
      hasLaunchSettings -> "LaunchSettings"
      outputs.any { it.tfm?.isNetFramework == true } -> "Console"
      else -> "DotNetCore"
    }
    val apple = if (kind == "MAUI") listOf(CustomAttribute(Key.AssemblyName, assembly), CustomAttribute(Key.IsModernProject, text.contains("Sdk=\"").toString())) else emptyList()
    return RunnableProject(name, name, file.path, RunnableProjectKind(kind), outputs, emptyList(), null, apple)
  }

  /** Every project can be published, with the profiles of its Properties/PublishProfiles folder (*.pubxml). */
  private fun publishable(file: File): PublishableProjectModel {
    val text = file.readText()
    val tfms = Regex("<TargetFrameworks?>\\s*([^<]*?)\\s*</TargetFrameworks?>").find(text)?.groupValues?.get(1).orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
    val profiles = file.resolveSibling("Properties/PublishProfiles").listFiles { f -> f.extension == "pubxml" }.orEmpty().sortedBy { it.name }
    return PublishableProjectModel(file.nameWithoutExtension, file.path, tfms.any { frameworkId(it).isNetCoreApp }, tfms.map { PublishableProjectOutput(it) },
                                   profiles.map { PublishXmlModel(it.nameWithoutExtension, it.path) }, text.contains("Sdk=\"Microsoft.NET.Sdk.Web"))
  }

  /**
   * The properties as the project file sets them, and those MSBuild derives from the file (its folder and name, with a trailing separator
   * for ProjectDir and TargetDir) and the SDK from its target framework (TargetDir, TargetPath); as in MSBuild, a property that is not set is empty.
   */
  private fun evaluate(file: File, names: List<String>): List<ProjectPropertyValue> {
    val text = if (file.isFile) file.readText() else ""
    fun value(name: String) = Regex("<$name>\\s*([^<]*?)\\s*</$name>").find(text)?.groupValues?.get(1)
    val tfm = value("TargetFramework") ?: value("TargetFrameworks")?.substringBefore(';')
    val targetDir = tfm?.let { file.absoluteFile.resolveSibling("bin/Debug/$it") }
    val derived = mapOf("MSBuildProjectDirectory" to file.absoluteFile.parent, "MSBuildProjectName" to file.nameWithoutExtension,
                        "ProjectDir" to file.absoluteFile.parent + File.separator, "TargetDir" to targetDir?.let { it.path + File.separator },
                        "TargetPath" to targetDir?.resolve("${value("AssemblyName") ?: file.nameWithoutExtension}.dll")?.path)
    return names.map { name -> ProjectPropertyValue(name, value(name) ?: derived[name] ?: "") }
  }

  /** netX.Y and netcoreappX.Y are .NET (Core); netNNN (net48) is .NET Framework. */
  private fun frameworkId(tfm: String): RdTargetFrameworkId {
    val core = tfm.startsWith("netcoreapp") || Regex("net\\d+\\.\\d+.*").matches(tfm)
    val digits = tfm.removePrefix("netcoreapp").removePrefix("net").substringBefore('-')
    val parts = if ('.' in digits) digits.split('.').map { it.toIntOrNull() ?: 0 } else digits.map { it.digitToIntOrNull() ?: 0 }
    return RdTargetFrameworkId(RdVersionInfo(parts.getOrElse(0) { 0 }, parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 }), tfm, tfm, core, !core)
  }

  /** Waits (at most 10 s) while the part's generator still makes configurations from the reported projects, as the run configuration list settles after loading. */
  fun settleRunConfigurations(project: Project) {
    if (Solution.of(project).isLoaded.valueOrNull != true) return
    val generator = PartClasses.load("com.jetbrains.rider.run.DotNetProjectDefaultRunConfigurationGenerator")?.let { project.getServiceIfCreated(it) } ?: return
    val work = Instances.scopeOf(generator)?.coroutineContext?.get(kotlinx.coroutines.Job) ?: return
    val deadline = System.currentTimeMillis() + 10_000
    while (work.children.any { it.isActive } && System.currentTimeMillis() < deadline) Thread.sleep(20)
  }

  /** The files the user selected, as the setting standin.selection names them (paths in the project folder, separated by `,`); null when unset. */
  fun selection(project: Project): Array<com.intellij.openapi.vfs.VirtualFile>? =
    System.getProperty("standin.selection")?.split(',')?.mapNotNull { com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(File(project.basePath, it.trim())) }?.toTypedArray()
}
