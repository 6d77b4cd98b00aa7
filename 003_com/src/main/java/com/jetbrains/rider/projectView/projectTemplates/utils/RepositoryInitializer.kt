/*
 * Sets up a Git repository for a newly created solution. It writes a .gitignore into the solution
 * directory, asks the platform Git initializer to create the repository, and maps the solution
 * directory to Git when the project has no VCS mappings yet. It then schedules the non-ignored
 * files under the project directory for addition and refreshes the VFS. execute must run off the
 * dispatch thread and returns early when no Git initializer is available, which callers can check
 * first with canInit.
 */
package com.jetbrains.rider.projectView.projectTemplates.utils

import com.intellij.openapi.GitRepositoryInitializer
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.blockingContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.io.systemIndependentPath
import com.intellij.openapi.vcs.ProjectLevelVcsManager
import com.intellij.openapi.vcs.VcsDirectoryMapping
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.application
import com.jetbrains.rider.projectView.getSolutionDirectory
import java.util.Locale

internal class RepositoryInitializer {
  private val gitRepositoryInitializer: GitRepositoryInitializer? = GitRepositoryInitializer.getInstance()

  fun canInit(): Boolean = gitRepositoryInitializer != null

  suspend fun execute(project: Project) {
    application.assertIsNonDispatchThread()

    if (gitRepositoryInitializer == null) {
      return
    }

    // Returns silently if the solution directory cannot be found in the VFS, even after the
    // refresh that passing true requests.
    val mainDirectory = VfsUtil.findFileByIoFile(getSolutionDirectory(project), true) ?: return

    try {
      // The blocking calls run inside blockingContext because execute is suspending. A failure in
      // either is only logged, so the mapping and scheduling steps below still run.
      blockingContext {
        writeGitignore(project)
        gitRepositoryInitializer.initRepository(project, mainDirectory)
      }
    }
    catch (e: Exception) {
      logger<RepositoryInitializer>().warn(e)
    }

    val vcsManager = ProjectLevelVcsManager.getInstance(project) ?: return
    // Existing mappings are left untouched; only a project with none gets the solution directory
    // mapped to the VCS named "Git".
    if (!vcsManager.hasAnyMappings()) {
      vcsManager.setDirectoryMappings(listOf(VcsDirectoryMapping(getSolutionDirectory(project).systemIndependentPath, "Git")))
    }

    scheduleUnversionedFiles(project)

    blockingContext {
      // A synchronous, recursive refresh, so the VFS picks up files created on disk above.
      ProjectUtil.guessProjectDir(project)?.refresh(false, true)
    }
  }

  private fun writeGitignore(project: Project) {
    val gitIgnoreFile = getSolutionDirectory(project).resolve(".gitignore")

    val gitIgnoreText = """
            bin/
            obj/
            /packages/
            riderModule.iml
            /_ReSharper.Caches/""".trimIndent()
    // Overwrites any existing .gitignore in the solution directory.
    gitIgnoreFile.writeText(gitIgnoreText)
    // The result is discarded; the lookup with refresh only makes the VFS register the new file.
    VfsUtil.findFileByIoFile(gitIgnoreFile, true)
  }

  private fun scheduleUnversionedFiles(project: Project) {
    val vcsManager = ProjectLevelVcsManager.getInstance(project) ?: return
    val projectDir = ProjectUtil.guessProjectDir(project) ?: return

    val vcs = vcsManager.getVcsFor(projectDir) ?: return
    val checkinEnvironment = vcs.checkinEnvironment ?: return

    val allFiles = ArrayList<VirtualFile>()
    collectFiles(projectDir, allFiles)
    if (allFiles.isEmpty()) return
    // Files the VCS manager reports as ignored are left out of the addition.
    checkinEnvironment.scheduleUnversionedFilesForAddition(allFiles.filter { f -> !vcsManager.isIgnored(f) })
  }

  private fun collectFiles(parent: VirtualFile, allFiles: ArrayList<VirtualFile>) {
    assert(parent.isDirectory)
    val name = parent.name.lowercase(Locale.ROOT)
    // Lower-casing means "Bin" or "OBJ" are skipped as well. The check also applies to the
    // starting directory, so a project directory named bin yields no files.
    if (ignoreDirectories.contains(name)) return
    val files = parent.children
    for (file in files) {
      if (file.isDirectory) collectFiles(file, allFiles)
      else allFiles.add(file)
    }
  }

  companion object {
    /**
     * Entries must stay lower-case because collectFiles compares lower-cased names.
     */
    private val ignoreDirectories: HashSet<String> = hashSetOf("bin", "obj", "packages", ".idea")
  }
}
