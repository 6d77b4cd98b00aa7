// Stand-in host: plays the finish step of the New Solution dialog (not in the tree) with "Create Git repository" ticked: the new solution, here the project folder, is handed to the part's repository initializer, off the UI thread.
package standin

import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlin.reflect.full.callSuspend
import java.io.File

/** It makes the project folder a Git repository (git on the PATH) and writes its .gitignore over any there. */
object NewSolutionFinishJob {
  private const val INITIALIZER = "com.jetbrains.rider.projectView.projectTemplates.utils.RepositoryInitializer"

  fun jobs(): List<Job> {
    if (PartClasses.load(INITIALIZER) == null) return emptyList()
    return listOf(Job("newSolution:RepositoryInitializer", PartClasses.partOf(INITIALIZER) ?: "003_com") { project -> run(project) })
  }

  /** The files Git has staged in the folder. */
  private fun staged(folder: File): List<String> {
    val process = ProcessBuilder("git", "diff", "--cached", "--name-only").directory(folder).redirectErrorStream(true).start()
    return process.inputStream.bufferedReader().readLines().also { process.waitFor() }.ifEmpty { listOf("(none)") }
  }

  private fun run(project: Project): String {
    val initializer = Instances.create(Instances.loadClass(INITIALIZER))
    val canInit = initializer.javaClass.getMethod("canInit").invoke(initializer) as Boolean
    if (!canInit) return "no Git repository is offered: git is not on the PATH"
    val folder = File(project.basePath!!)
    val hadRepository = folder.resolve(".git").isDirectory
    runBlocking(Dispatchers.Default) { initializer::class.members.first { it.name == "execute" }.callSuspend(initializer, project) }
    val ignore = folder.resolve(".gitignore")
    val vcs = ProjectLevelVcsManager.getInstance(project)
    return "repository of ${folder.path}: " + (if (folder.resolve(".git").isDirectory) (if (hadRepository) "reinitialised" else "created") else "not created") +
           "\n.gitignore: " + (if (ignore.isFile) ignore.readLines().joinToString(", ") else "none") +
           "\nVCS mappings: " + vcs.getDirectoryMappings().joinToString { "${it.directory} -> ${it.vcs}" }.ifEmpty { "none" } +
           "\nfiles scheduled for addition: " + (com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(folder)?.let { vcs.getVcsFor(it) }?.name
             ?.let { "by $it:" + staged(folder).joinToString("") { f -> "\n  $f" } } ?: "none (no VCS manages the folder)")
  }
}
