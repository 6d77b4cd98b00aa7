// Stand-in for the platform's code folding manager: what it knows about fold regions of editors (collapsed by default, updated).
package com.intellij.codeInsight.folding

import com.intellij.codeInsight.folding.impl.CodeFoldingManagerImpl
import com.intellij.openapi.project.Project

abstract class CodeFoldingManager {
  companion object {
    private val managers = java.util.concurrent.ConcurrentHashMap<Any, CodeFoldingManager>()
    @JvmStatic fun getInstance(project: Project?): CodeFoldingManager = managers.getOrPut(project ?: this) { CodeFoldingManagerImpl() }
  }
}
