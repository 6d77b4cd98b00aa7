/*
 * Starts the native half of a Mono mixed-mode debug session and supplies its managed-side
 * extension. Both entry points first check the run profile against the three accepted
 * configuration types and fail with IllegalStateException otherwise. The native path resolves the
 * target pid and builds an LLDB-driven MixedModeMonoNativeDebugProcess for it. It then starts that
 * process and loads its scripts before returning it.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.process.ProcessHandler
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.mixedMode.XMixedModeHighLevelDebugProcessExtension
import com.jetbrains.rider.cpp.debugger.MixedModeRiderLLDBDriverConfiguration
import com.jetbrains.rider.cpp.debugger.RiderCppDebugProcessStarter
import com.jetbrains.rider.debugger.IMixedModeDebugAwareRunConfiguration
import com.jetbrains.rider.debugger.mixed.mode.DotnetMonoMixedModeExtension
import com.jetbrains.rider.debugger.mixed.mode.MixedModeDebugProcessStarter
import com.jetbrains.rider.debugger.util.tryGetTargetProcessId
import com.jetbrains.rider.run.configurations.project.DotNetProjectConfiguration
import com.jetbrains.rider.run.configurations.remote.MonoAttachConfiguration
import com.jetbrains.rider.run.configurations.unity.UnityAttachRunConfiguration

class MixedModeMonoDebugProcessStarter : MixedModeDebugProcessStarter {
  override fun startNativeDebugProcess(
    runProfile: IMixedModeDebugAwareRunConfiguration,
    processHandler: ProcessHandler,
    session: XDebugSession,
    consoleBuilder: TextConsoleBuilder,
    sessionId: Long
  ): XDebugProcess {
    if (!isApplicable(runProfile)) {
      error("Mixed mode is not supported for this configuration")
    }

    // Attach configurations carry their own pid. Unity prefers the editor pid and falls back to
    // the handler's target pid. Any other accepted profile uses the handler's pid, and both
    // fallbacks throw when none is found.
    val pid = when (runProfile) {
      is MonoAttachConfiguration -> runProfile.processInfo.pid
      is UnityAttachRunConfiguration -> runProfile.unityEditorPid ?: checkNotNull(processHandler.tryGetTargetProcessId())
      else -> processHandler.tryGetTargetProcessId() ?: error("Not Supported")
    }

    val process = MixedModeMonoNativeDebugProcess(MixedModeRiderLLDBDriverConfiguration(pid),
                                                  pid, session, consoleBuilder,
                                                  sessionId)
    RiderCppDebugProcessStarter.startProcess(process)
    // Runs only after startProcess, so the returned process is already started with its scripts
    // loaded.
    process.loadScripts()
    return process
  }

  override fun getManagedDebugProcessExtension(runProfile: IMixedModeDebugAwareRunConfiguration): XMixedModeHighLevelDebugProcessExtension {
    if (!isApplicable(runProfile)) {
      error("Mixed mode is not supported for this configuration")
    }
    return DotnetMonoMixedModeExtension()
  }

  /**
   * Any profile not listed here makes both public methods throw.
   */
  private fun isApplicable(runProfile: IMixedModeDebugAwareRunConfiguration): Boolean = when (runProfile) {
    is MonoAttachConfiguration -> true
    is UnityAttachRunConfiguration -> true
    is DotNetProjectConfiguration -> true
    else -> false
  }
}
