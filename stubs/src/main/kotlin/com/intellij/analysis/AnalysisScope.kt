// Stand-in for the platform's analysis scopes: the files a code inspection or cleanup goes through.
package com.intellij.analysis

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope

/** The given files of a project (every file of its folder when none are given). */
open class AnalysisScope(val project: Project, private val files: Collection<VirtualFile>? = null) {
  /** Visits the PSI of each file of the scope. */
  open fun accept(visitor: PsiElementVisitor) {
    val manager = PsiManager.getInstance(project)
    for (file in filesInScope()) manager.findFile(file)?.let { visitor.visitFile(it) }
  }

  private fun filesInScope(): List<VirtualFile> {
    files?.let { return it.toList() }
    val root = project.basePath?.let { com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(it) } ?: return emptyList()
    val result = ArrayList<VirtualFile>()
    fun walk(dir: VirtualFile) { for (c in dir.children) if (c.isDirectory) walk(c) else result += c }
    walk(root)
    return result
  }

  open fun toSearchScope(): SearchScope {
    val inScope = filesInScope().toSet()
    return object : GlobalSearchScope(project) {
      override fun contains(file: VirtualFile): Boolean = file in inScope
      override fun isSearchInModuleContent(aModule: com.intellij.openapi.module.Module): Boolean = true
      override fun isSearchInLibraries(): Boolean = false
    }
  }

  override fun toString(): String = "AnalysisScope(${files?.size ?: "all"} files)"
}
