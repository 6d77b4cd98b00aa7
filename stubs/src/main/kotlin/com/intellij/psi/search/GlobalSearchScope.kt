// Stand-in for the platform's search scopes: which files a search looks in.
package com.intellij.psi.search

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile

abstract class GlobalSearchScope(val project: com.intellij.openapi.project.Project? = null) : SearchScope() {
  abstract override fun contains(file: VirtualFile): Boolean
  abstract fun isSearchInModuleContent(aModule: Module): Boolean
  abstract fun isSearchInLibraries(): Boolean
  override fun getDisplayName(): String = "Custom scope"

  companion object {
    /** Every file of the project's folder. */
    @JvmStatic fun allScope(project: com.intellij.openapi.project.Project): GlobalSearchScope = object : GlobalSearchScope(project) {
      override fun contains(file: VirtualFile): Boolean = project.basePath?.let { file.path.startsWith(it.replace('\\', '/')) } ?: false
      override fun isSearchInModuleContent(aModule: Module): Boolean = true
      override fun isSearchInLibraries(): Boolean = true
      override fun getDisplayName(): String = "All Places"
    }
  }
}

/** A scope that is another scope with something more to tell. */
open class DelegatingGlobalSearchScope(val baseScope: GlobalSearchScope) : GlobalSearchScope(baseScope.project) {
  override fun contains(file: VirtualFile): Boolean = baseScope.contains(file)
  override fun isSearchInModuleContent(aModule: Module): Boolean = baseScope.isSearchInModuleContent(aModule)
  override fun isSearchInLibraries(): Boolean = baseScope.isSearchInLibraries()
  override fun getDisplayName(): String = baseScope.getDisplayName()
}
