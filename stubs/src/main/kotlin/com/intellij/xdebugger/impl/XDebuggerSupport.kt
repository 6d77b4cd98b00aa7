// Stand-in for the platform's debugger supports: what each debugger does for the step actions (smart step into here); the platform registers its own, which hands the step to the session's debug process.
package com.intellij.xdebugger.impl

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant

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

/** The platform's support: smart step into is enabled on a suspended session whose debug process has a handler; the popup of its variants takes the first. */
class PlatformDebuggerSupport : XDebuggerSupport() {
  override val smartStepIntoHandler = object : DebuggerActionHandler {
    private fun handler(event: AnActionEvent): XSmartStepIntoHandler<*>? =
      event.getData(XDebugSession.DATA_KEY)?.takeIf { it.suspendContext != null }?.debugProcess?.smartStepIntoHandler

    override fun isEnabled(project: Project, event: AnActionEvent): Boolean = handler(event) != null

    override fun perform(project: Project, event: AnActionEvent) {
      @Suppress("UNCHECKED_CAST")
      val handler = handler(event) as? XSmartStepIntoHandler<XSmartStepIntoVariant> ?: return
      handler.computeSmartStepVariants(event.getData(XDebugSession.DATA_KEY)?.currentPosition).firstOrNull()?.let(handler::startStepInto)
    }
  }
}
