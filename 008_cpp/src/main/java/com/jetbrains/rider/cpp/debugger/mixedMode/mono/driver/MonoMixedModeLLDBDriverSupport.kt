/*
 * Tracks whether the native process is running or suspended for a mixed-mode LLDB driver, and
 * tells resumes issued by the driver itself apart from user resumes. stateChanged must receive
 * every target-state change, because it moves one permit between two semaphores that the wait
 * methods read. Value refreshes and saved return values go through MixedModeLLDBDataStore, and
 * data-store work is posted as process commands.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.mixedmode.getLowLevelProcessOrThrow
import com.intellij.xdebugger.impl.mixedmode.isMixedModeHighProcessReady
import com.intellij.xdebugger.impl.util.adviseOnSettingsChanged
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.MixedModeMonoNativeDebugProcess
import java.util.concurrent.Semaphore

/**
 * Provides support logic for Mono Mixed Mode LLDB driver
 */
class MonoMixedModeLLDBDriverSupport(val process: MixedModeMonoNativeDebugProcess, val driver: MonoMixedMonoLLDBDriver) {

  val session: XDebugSession = process.session

  @Volatile
  var swallowExceptionHandling: Boolean = false
    private set

  // indicate resume request caused by driver itself
  @Volatile
  var technicalResumeRequested: Boolean = false
    private set

  /**
   * Indicates that mixed mode driver considers the process suspended.
   * A resume requested by the driver itself still counts as suspended.
   */
  @Volatile
  var isProcessSemanticallySuspended = false
    private set

  /**
   * The two semaphores share one permit: suspendedSemaphore starts with it, RUNNING moves it to
   * runningSemaphore and SUSPENDED moves it back, so a waiter can acquire and at once release it
   * without changing the state.
   */
  private val runningSemaphore = Semaphore(0, true)
  private val suspendedSemaphore = Semaphore(1, true)
  /**
   * Non-null only inside waitUntilSessionResumed, and the next RUNNING state releases it.
   */
  private var onSessionResume: Semaphore? = null

  /**
   * Provides high data loading capabilities based on LLDB commands
   */
  val refresher: MixedModeLLDBDataStore = MixedModeLLDBDataStore(driver)

  init {
    session.adviseOnSettingsChanged {
      process.postCommand { refresher.resetSavedLLData() }
    }
  }

  fun refreshValueIfNeeded(value: LLValue): LLValue =
    if (session.isMixedModeHighProcessReady()) refresher.refreshValue(value) else value

  fun stateChanged(state: DebuggerDriver.TargetState) {
    // A RUNNING state reported while technicalResumeRequested is set still counts as suspended.
    // For example, RUNNING with the flag true gives true, and RUNNING with it false gives false.
    isProcessSemanticallySuspended =
      (state == DebuggerDriver.TargetState.RUNNING && technicalResumeRequested) || state == DebuggerDriver.TargetState.SUSPENDED

    if (state == DebuggerDriver.TargetState.RUNNING) {
      onSessionResume?.run { release() }
      suspendedSemaphore.acquire()
      runningSemaphore.release()
    }

    if (state == DebuggerDriver.TargetState.SUSPENDED) {
      runningSemaphore.acquire()
      suspendedSemaphore.release()
    }
  }

  fun loadScripts() {
    driver.executeInterpreterCommand("command script import mixed_mode.jb_mono_utils")
  }

  fun resumeAndWaitSilent() {
    assert(runningSemaphore.availablePermits() == 0)

    // The assert above requires a suspended process. The flag marks any RUNNING state reported
    // during resume() as caused by the driver.
    technicalResumeRequested = true
    driver.resume()
    technicalResumeRequested = false
  }

  fun <T> waitUntilSessionResumed(f: () -> T): T = try {
    onSessionResume = Semaphore(0)
    // After f returns, this blocks until stateChanged sees RUNNING. If f throws, no wait happens.
    f().also { checkNotNull(onSessionResume).acquire() }
  }
  finally {
    // Runs even when f throws, clearing the pending resume wait.
    onSessionResume = null
  }

  fun waitForProcessResumed() {
    runningSemaphore.acquire()
    runningSemaphore.release()
  }

  fun stopWhileProcess(swallowStop: Boolean): Boolean {
    // The process must be running. When the interrupt fails, this returns false without touching
    // any thread.
    assert(suspendedSemaphore.availablePermits() == 0)
    try {
      swallowExceptionHandling = swallowStop
      if (!driver.interruptProcess()) return false

      // Unfreezes every thread except the helper thread of the low-level process.
      driver.threads.forEach { t ->
        if (t.tid?.toLong() != (getLowLevelProcessOrThrow(session) as MixedModeMonoNativeDebugProcess).helperThreadNativeId) {
          driver.unfreezeThread(t)
        }
      }
    }
    finally {
      swallowExceptionHandling = false
    }

    return true
  }

  fun waitForProcessSuspended() {
    suspendedSemaphore.acquire()
    suspendedSemaphore.release()
  }

  fun saveReturnValueIfNeeded(stopPlace: DebuggerDriver.StopPlace) {
    // Stops without a return value are ignored. Otherwise the frame and the value are saved
    // through the process command queue.
    val returnValue = stopPlace.returnValue ?: return
    val identifier = returnValue.name
    (getLowLevelProcessOrThrow(session) as MixedModeMonoNativeDebugProcess)
            .postCommand {
      refresher.saveFrame(stopPlace.frame, stopPlace.thread)
      refresher.saveEvaluatedValueAndLoadData(stopPlace.thread.id, identifier, stopPlace.frame.index, returnValue)
    }
  }
}
