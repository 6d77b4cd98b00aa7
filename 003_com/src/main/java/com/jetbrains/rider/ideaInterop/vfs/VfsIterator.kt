package com.jetbrains.rider.ideaInterop.vfs

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class VfsIterator private constructor(private val project: Project) {
  /** Visits [root] and what lies under it; a false answer for a folder skips what lies under that folder. */
  fun visitChildrenRecursively(root: VirtualFile, visitor: (VirtualFile) -> Boolean) {
    if (project.isDisposed) return
    if (!visitor(root) || !root.isDirectory) return
    for (child in root.children) visitChildrenRecursively(child, visitor)
  }

  fun visitFileOrDirectoryRecursively(root: VirtualFile, visitor: (VirtualFile) -> Boolean) = visitChildrenRecursively(root, visitor)

  companion object {
    fun create(project: Project): VfsIterator? = if (project.isDisposed) null else VfsIterator(project)
  }
}
