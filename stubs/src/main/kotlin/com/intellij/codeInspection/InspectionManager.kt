// Stand-in for the platform's inspection manager: makes the context of a global inspection run.
package com.intellij.codeInspection

import com.intellij.codeInspection.ex.GlobalInspectionContextBase
import com.intellij.openapi.project.Project

class InspectionManager(val project: Project) {
  fun createNewGlobalContext(): GlobalInspectionContextBase = GlobalInspectionContextBase()

  companion object {
    @JvmStatic fun getInstance(project: Project): InspectionManager = InspectionManager(project)
  }
}
