// Stand-in for the platform's record of which files the indexes cover: the files under the project's content roots.
package com.intellij.util.indexing

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path
import java.nio.file.Paths

class IndexableFilesIndex(private val project: Project) {
  /** True for files under the project's base directory. */
  fun shouldBeIndexed(file: VirtualFile): Boolean {
    val base = project.basePath ?: return false
    return try { Paths.get(file.path).normalize().startsWith(Path.of(base).normalize()) } catch (e: Exception) { false }
  }

  companion object {
    private val instances = java.util.WeakHashMap<Project, IndexableFilesIndex>()
    @JvmStatic fun getInstance(project: Project): IndexableFilesIndex = synchronized(instances) { instances.getOrPut(project) { IndexableFilesIndex(project) } }
  }
}
