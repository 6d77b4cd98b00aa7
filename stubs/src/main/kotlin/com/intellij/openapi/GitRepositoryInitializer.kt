// Stand-in for the platform's hook that makes a folder a Git repository (the Git plugin supplies it):
// here `git init` is run when git is on the PATH.
package com.intellij.openapi

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

interface GitRepositoryInitializer {
  fun initRepository(project: Project, root: VirtualFile)

  companion object {
    /** The initializer, or null when Git is not available. */
    @JvmStatic fun getInstance(): GitRepositoryInitializer? {
      val path = System.getenv("PATH") ?: return null
      val git = path.split(File.pathSeparatorChar).map { File(it, if (File.separatorChar == '\\') "git.exe" else "git") }.firstOrNull { it.canExecute() }
        ?: return null
      return object : GitRepositoryInitializer {
        override fun initRepository(project: Project, root: VirtualFile) {
          val output = ExecUtil.execAndGetOutput(GeneralCommandLine(git.path, "init").withWorkDirectory(root.path), 60_000)
          if (output.exitCode != 0) throw IllegalStateException("git init failed: ${output.stderr}")
        }
      }
    }
  }
}
