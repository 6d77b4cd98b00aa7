// Stand-in for the platform's search scopes: where a search looks (whole files, or ranges of some files).
package com.intellij.psi.search

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

abstract class SearchScope {
  abstract fun contains(file: VirtualFile): Boolean
  open fun getDisplayName(): String = "Scope"
}

/** The files of some PSI elements. */
open class LocalSearchScope(val scope: Array<PsiElement>) : SearchScope() {
  override fun contains(file: VirtualFile): Boolean = scope.any { it.containingFile?.virtualFile == file }
}
