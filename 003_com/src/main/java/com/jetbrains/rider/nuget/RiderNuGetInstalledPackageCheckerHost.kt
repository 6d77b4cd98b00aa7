package com.jetbrains.rider.nuget

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.RdTargetFrameworkId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** How a package reference is matched: by its exact id, or by any package whose id starts with it. */
enum class PackageVersionResolution { EXACT, PREFIX }

/**
 * Tells whether a project references a NuGet package: from the restore results (obj/project.assets.json)
 * when the project was restored, else from the PackageReference items of the project file.
 */
@Service(Service.Level.PROJECT)
class RiderNuGetInstalledPackageCheckerHost(private val project: Project) {
  suspend fun isPackageInstalled(resolution: PackageVersionResolution, projectFilePath: String, packageName: String,
                                 tfm: RdTargetFrameworkId? = null): Boolean = withContext(Dispatchers.IO) {
    val projectFile = File(projectFilePath)
    val ids = referencedPackageIds(projectFile)
    ids.any { id ->
      when (resolution) {
        PackageVersionResolution.EXACT -> id.equals(packageName, ignoreCase = true)
        PackageVersionResolution.PREFIX -> id.startsWith(packageName, ignoreCase = true)
      }
    }
  }

  private fun referencedPackageIds(projectFile: File): Set<String> {
    val assets = File(projectFile.parentFile, "obj/project.assets.json")
    if (assets.isFile) {
      // "libraries": { "Id/1.2.3": { ... } }
      val text = assets.readText()
      val libraries = Regex("\"([^\"/]+)/[^\"]+\"\\s*:\\s*\\{\\s*\"sha512\"").findAll(text).map { it.groupValues[1] }.toSet()
      if (libraries.isNotEmpty()) return libraries
    }
    if (!projectFile.isFile) return emptySet()
    return Regex("<PackageReference\\s+Include\\s*=\\s*\"([^\"]+)\"", RegexOption.IGNORE_CASE)
      .findAll(projectFile.readText()).map { it.groupValues[1] }.toSet()
  }

  companion object {
    fun getInstance(project: Project): RiderNuGetInstalledPackageCheckerHost = project.service()
  }
}
