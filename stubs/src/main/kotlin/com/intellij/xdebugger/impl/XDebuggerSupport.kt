// Stand-in for the platform's debugger supports: what each debugger does for the step actions (smart step into here); none registered in this host.
package com.intellij.xdebugger.impl

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/** What a debugger does for one debugger action. */
interface DebuggerActionHandler {
  fun isEnabled(project: Project, event: AnActionEvent): Boolean
  fun perform(project: Project, event: AnActionEvent)
}

abstract class XDebuggerSupport {
  abstract val smartStepIntoHandler: DebuggerActionHandler

  companion object {
    val EP_NAME = ExtensionPointName<XDebuggerSupport>("com.intellij.xdebugger.debuggerSupport")
    @JvmStatic fun getDebuggerSupports(): List<XDebuggerSupport> = EP_NAME.extensionList
  }
}
