/*
 * Adds a Modules tab to a native debug session's UI. configure defers the work to the event
 * dispatch thread. There, a CidrModulesView is built on the session's lifetime, and its component
 * is wrapped into content that cannot be closed and is placed in the center of the session's grid.
 */
package com.jetbrains.rider.cpp.debugger.modulesView.ui

import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrDebugProcessConfigurator
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.MixedModeMonoNativeDebugProcess
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.util.createLifetime
import icons.RiderIcons

class CidrModulesViewConfigurator : CidrDebugProcessConfigurator {
  private val modulesViewContentId: String = "MODULES_VIEW"

  /**
   * Registration is queued with invokeLater instead of running inline, so the UI content is
   * created on the event dispatch thread after configure returns.
   */
  override fun configure(process: CidrDebugProcess) {
    ApplicationManager.getApplication().invokeLater {
      registerModulesView(process)
    }
  }

  private fun registerModulesView(debugProcess: CidrDebugProcess) {
    val session = debugProcess.session
    val project = debugProcess.project
    // The view's lifetime is derived from both the session and the project lifetime.
    val sessionLifetime = session.createLifetime(project.lifetime)

    val modulesView = CidrModulesView(sessionLifetime, debugProcess)

    // Only mixed-mode Mono processes add a postfix to the title. Any other process yields an empty
    // string, so the title is just the bundle message.
    val tabPostfix = (debugProcess as? MixedModeMonoNativeDebugProcess)?.tabPostfix.orEmpty()
    val titleProvider = { RiderDebuggerBundle.message("tab.display.name.modules") + tabPostfix }

    val modulesViewContent = debugProcess.session.ui.createContent(
      modulesViewContentId,
      modulesView.mainComponent,
      titleProvider.invoke(),
      RiderIcons.Debugger.ModulesView,
      null
    )

    modulesViewContent.isCloseable = false
    debugProcess.session.ui.addContent(modulesViewContent, -1, PlaceInGrid.center, false)
  }
}
