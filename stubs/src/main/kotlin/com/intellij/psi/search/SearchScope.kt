// Stand-in for the platform's search scopes: where a search looks (whole files, or ranges of some files).
package com.intellij.psi.search

import com.intellij.openapi.vfs.VirtualFile

abstract class SearchScope {
  abstract fun contains(file: VirtualFile): Boolean
  open fun getDisplayName(): String = "Scope"
}
