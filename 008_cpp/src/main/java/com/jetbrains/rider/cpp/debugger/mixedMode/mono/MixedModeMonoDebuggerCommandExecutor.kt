/*
 * Refines how the CIDR command executor decides whether the Mono mixed-mode target is running.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.intellij.openapi.Disposable
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrDebuggerCommandExecutor
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedMonoLLDBDriver

class MixedModeMonoDebuggerCommandExecutor(
  process: CidrDebugProcess,
  driver: DebuggerDriver,
  parentDisposable: Disposable) : CidrDebuggerCommandExecutor(process, driver, parentDisposable) {

  override fun isTargetProcessRunning(driver: DebuggerDriver): Boolean {

    // Throws ClassCastException for any other driver type.
    val mixedmodeDriver = driver as MonoMixedMonoLLDBDriver

    val state = mixedmodeDriver.state

    if (state == DebuggerDriver.TargetState.SUSPENDED)
    {
      return false
    }

    // A driver not in SUSPENDED state can still count as stopped when its support layer marks the
    // process semantically suspended.
    return !mixedmodeDriver.driverSupport.isProcessSemanticallySuspended
  }
}
