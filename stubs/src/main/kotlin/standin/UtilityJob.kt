// Stand-in host: plays the callers (not in the tree) of 003_com's utility globals, on this machine and the run's values, and prints what they give.
package standin

import com.intellij.openapi.project.Project
import java.nio.file.Path

/** The command line parsed is the setting standin.commandLine (default: the launcher's own). */
object UtilityJob {
  private const val PACKAGE = "com.jetbrains.rider.utils"

  fun jobs(): List<Job> {
    if (PartClasses.load("$PACKAGE.CompanySpecificLocation") == null) return emptyList()
    return listOf(Job("utilities:003_com", "003_com") { project -> run(project) })
  }

  private fun run(project: Project): String {
    val location = Instances.create(Instances.loadClass("$PACKAGE.CompanySpecificLocation"))
    val elevation = Instances.create(Instances.loadClass("$PACKAGE.WindowsElevationUtil"))
    val name = java.io.File(project.basePath!!).name
    val identifier = Instances.loadClass("$PACKAGE.StringUtilKtKt").getMethod("toValidIdentifier", String::class.java).invoke(null, name)
    val commandLine = System.getProperty("standin.commandLine")
                      ?: ProcessHandle.current().info().let { it.command().orElse("") + " " + it.arguments().map { a -> a.joinToString(" ") }.orElse("") }.trim()
    val executable = Instances.loadClass("$PACKAGE.DotNetCommandLineParsingUtilsKtKt").getMethod("parseExecutablePathFromCommandLine", String::class.java)
      .invoke(null, commandLine) as Path?
    return "temp folder: ${location.javaClass.getMethod("getTempFolder").invoke(location)}" +
           "\nrunning elevated (Windows administrator): ${elevation.javaClass.getMethod("isUnderElevation").invoke(elevation)}" +
           "\nproject folder name '$name' as an identifier: $identifier" +
           "\nexecutable of '${commandLine.take(80)}': $executable"
  }
}
