// Stand-in for the platform's documentation targets: what a target shows as its title and the HTML it computes, now or later.
package com.intellij.platform.backend.documentation

import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation
import kotlinx.coroutines.runBlocking

interface DocumentationTarget {
  fun createPointer(): Pointer<out DocumentationTarget>
  fun computePresentation(): TargetPresentation
  fun computeDocumentation(): DocumentationResult? = null
}

sealed class DocumentationResult {
  class Documentation(val html: String) : DocumentationResult()
  class AsyncDocumentation(val supplier: suspend () -> DocumentationResult?) : DocumentationResult() {
    /** Computes the result; the host's documentation view does this in the background. */
    fun compute(): DocumentationResult? = runBlocking { supplier() }
  }

  companion object {
    @JvmStatic fun documentation(html: String): DocumentationResult = Documentation(html)
    @JvmStatic fun asyncDocumentation(supplier: suspend () -> DocumentationResult?): DocumentationResult = AsyncDocumentation(supplier)
  }
}

sealed class LinkResolveResult {
  class ResolvedTarget(val target: DocumentationTarget) : LinkResolveResult()

  companion object {
    @JvmStatic fun resolvedTarget(target: DocumentationTarget): LinkResolveResult = ResolvedTarget(target)
  }
}
