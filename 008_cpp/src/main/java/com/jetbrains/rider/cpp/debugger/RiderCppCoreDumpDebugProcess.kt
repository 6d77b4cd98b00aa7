/*
 * Opens a core dump for read-only inspection instead of launching or attaching to a live target.
 * The console is hidden at construction. After the base session setup, a queued command marks the
 * session read-only and sets the frame tab's startup focus. The target is loaded by asking the
 * driver to open the dump file together with the executable and the search paths from the
 * parameters.
 */
package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.ui.layout.LayoutAttractionPolicy
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import java.io.File

class RiderCppCoreDumpDebugProcess(
    runParameters: RunParameters,
    session: XDebugSession,
    consoleBuilder: TextConsoleBuilder,
    sessionId: Long,
    val parameters: RiderCppCoreDumpDebugParameters
) : RiderCppDebugProcess(runParameters, session, consoleBuilder, sessionId) {

  init {
    showConsole = false
  }

  override fun sessionInitialized() {
    super.sessionInitialized()
    postCommand {
      (session as? XDebugSessionImpl)?.setReadOnly(true)
      // keep the frame tab focused once instead of forcing it open
      session.ui.defaults.initContentAttraction("FrameContent", "startup", LayoutAttractionPolicy.FocusOnce(false))
    }
  }

  /**
   * An empty executablePath becomes null rather than a File for an empty path. The third and
   * fourth arguments are always null and an empty list here.
   */
  override fun doLoadTarget(driver: DebuggerDriver): DebuggerDriver.Inferior = driver.loadCoreDump(
    File(parameters.coreDumpPath),
    if (parameters.executablePath.isEmpty()) null else File(parameters.executablePath),
    null,
    listOf(),
    parameters.execSearchPaths
  )
}
