// Stand-in for the platform's outcome of performing an action.
package com.intellij.openapi.actionSystem

class AnActionResult private constructor(val isPerformed: Boolean, val failureCause: Throwable?) {
  val isIgnored: Boolean get() = !isPerformed && failureCause == null

  companion object {
    @JvmField val PERFORMED = AnActionResult(true, null)
    @JvmStatic fun failed(cause: Throwable): AnActionResult = AnActionResult(false, cause)
  }
}
