// Stand-in for the platform's inspection profiles and global inspection runs; this host has no inspections of its own, so a code cleanup run changes nothing and ends at once.
package com.intellij.codeInspection.ex

import com.intellij.analysis.AnalysisScope

open class InspectionProfileImpl(val name: String) {
  override fun toString(): String = name
}

open class GlobalInspectionContextBase {
  /** Cleans up [scope] with [profile]; [postRunnable] runs when it is done. */
  fun codeCleanup(scope: AnalysisScope, profile: InspectionProfileImpl, commandName: String?, postRunnable: Runnable?, modal: Boolean) {
    postRunnable?.run()
  }
}
