// Stand-in for the platform's "select in" target: a view that can show a file.
package com.intellij.ide

interface SelectInTarget {
  fun canSelect(context: SelectInContext): Boolean
  fun selectIn(context: SelectInContext, requestFocus: Boolean)
  fun getToolWindowId(): String? = null
  fun getWeight(): Float = 0f
}

interface SelectInContext {
  val project: com.intellij.openapi.project.Project
  val virtualFile: com.intellij.openapi.vfs.VirtualFile
  val selectorInFile: Any?
}
