// Stand-in for the platform's dumb mode (indexing): this host never indexes, so a project is never dumb.
package com.intellij.openapi.project

import com.intellij.openapi.util.Computable

class DumbService private constructor(val project: Project) {
  val isDumb: Boolean get() = false

  fun <T> runReadActionInSmartMode(computable: Computable<T>): T = computable.compute()

  companion object {
    @JvmStatic fun getInstance(project: Project): DumbService = DumbService(project)
    @JvmStatic fun isDumb(project: Project): Boolean = false
    /** Whether [o] may run while indexes are being built: it says so by implementing DumbAware. */
    @JvmStatic fun isDumbAware(o: Any?): Boolean = o is DumbAware
  }
}
