// Stand-in for the platform's guess of a project's base folder.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile

fun Project.guessProjectDir(): VirtualFile? = basePath?.let { LocalFileSystem.getInstance().findFileByPath(it) }

object ProjectUtil {
  @JvmStatic fun guessProjectDir(project: Project): VirtualFile? = project.guessProjectDir()

  /** The open project of [path]'s folder (a solution file's folder), opened when it is not yet. */
  @JvmStatic fun openOrImport(path: java.nio.file.Path): Project {
    val folder = path.toFile().let { if (it.isDirectory) it else it.absoluteFile.parentFile }
    return ProjectManager.openProjects.firstOrNull { it.basePath == folder.absolutePath } ?: ProjectManager.open(folder)
  }
}
