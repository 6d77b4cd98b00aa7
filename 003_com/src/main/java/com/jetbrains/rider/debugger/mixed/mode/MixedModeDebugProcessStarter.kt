/*
 * Declares what a mixed-mode starter must supply for a run configuration that supports mixed-mode
 * debugging: the native-side debug process and the managed-side extension.
 */
package com.jetbrains.rider.debugger.mixed.mode

import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.process.ProcessHandler
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.mixedMode.XMixedModeHighLevelDebugProcessExtension
import com.jetbrains.rider.debugger.IMixedModeDebugAwareRunConfiguration

interface MixedModeDebugProcessStarter {
  /**
   * Receives the process handler, session, console builder and session id, then builds and returns
   * the native XDebugProcess from them.
   */
  fun startNativeDebugProcess(runProfile: IMixedModeDebugAwareRunConfiguration,
                              processHandler: ProcessHandler,
                              session: XDebugSession,
                              consoleBuilder: TextConsoleBuilder,
                              sessionId: Long): XDebugProcess

  fun getManagedDebugProcessExtension(runProfile: IMixedModeDebugAwareRunConfiguration): XMixedModeHighLevelDebugProcessExtension
}
