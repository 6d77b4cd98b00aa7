/*
 * Extension functions on MonoMixedMonoLLDBDriver that control which native threads run while the
 * Mono runtime is queried, and that classify stack frames. Most callers go through
 * withSuspendedProcess. It stops the whole process through driverSupport, increments the
 * refresher's suspend count, runs the block, then resumes the managed debugger service threads.
 * Thread selection works by freezing or unfreezing individual LLThreads before the next resume.
 * Frame checks send a jb_get_frame_description interpreter command and parse the returned text
 * into a MonoRuntimeFrameDescription.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver

import com.intellij.execution.ExecutionFinishedException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.xdebugger.impl.mixedmode.getLowLevelProcessOrThrow
import com.intellij.xdebugger.impl.mixedmode.isMixedModeHighProcessReady
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.MixedModeMonoNativeDebugProcess
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.MonoRuntimeFrameDescription
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.getNativeFrameDescription
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.isJittedCode
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.isMayBeMonoJittedFrame
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.lowLevelDebuggerCanEvaluate

private val LOG = Logger.getInstance(MonoMixedMonoLLDBDriver::class.java)

const val monoStepTrampoline = "sdb_single_step_trampoline trampoline"
const val monoBreakpointTrampoline = "sdb_breakpoint_trampoline trampoline"
/**
 * parseDescription treats any description containing either of these names as a stepping
 * trampoline frame.
 */
val monoSteppingTrampolineFrames = setOf(monoStepTrampoline, monoBreakpointTrampoline)

fun <R> MonoMixedMonoLLDBDriver.withThreadMarkedResumed(f: () -> R): R {
  // Temporarily unfreezes the Mono helper thread while f runs, then freezes it again

  val helperThreadNativeId =
    (getLowLevelProcessOrThrow(driverSupport.session) as MixedModeMonoNativeDebugProcess).helperThreadNativeId

  // A helper id of -1 means there is no thread to unfreeze, so f runs with no freeze changes.
  if (helperThreadNativeId == -1L) {
    return f()
  }

  // first throws NoSuchElementException if no listed thread has the helper's id.
  val thread = threads.first { it.tid?.toLong() == helperThreadNativeId }
  unfreezeThread(thread)
  try {
    return f()
  }
  finally {
    // Runs even when f throws, so the helper thread is always frozen again afterwards.
    freezeThread(thread)
  }
}

fun MonoMixedMonoLLDBDriver.stopWholeProcess(swallowStop: Boolean) = driverSupport.stopWhileProcess(swallowStop)

fun <R> MonoMixedMonoLLDBDriver.suspendedWithAdditionalResumedThreads(threadIds: List<Long> = emptyList(), f: () -> R): R =
  withSuspendedProcess {
    // The listed threads are resumed together with the service threads while the process is
    // otherwise stopped, so f can depend on them.
    resumeManagedDebuggerServiceThreadsSilent(threadIds)

    try {
      return@withSuspendedProcess f()
    }
    finally {
      // Stops the process again if those resumed threads left it running; passing false keeps the
      // service threads stopped afterwards.
      withSuspendedProcess(false) { }
    }
  }

fun MonoMixedMonoLLDBDriver.resumeOnlyOneThread(tid: Long) {
  // The caller must already have the target suspended; assert only checks this when JVM assertions
  // are enabled.
  assert(state == DebuggerDriver.TargetState.SUSPENDED)
  threads.forEach { thread ->
    if (thread.tid?.toLong() == tid) {
      unfreezeThread(thread)
    }
    else {
      freezeThread(thread)
    }
  }

  // Every thread except tid is frozen at this point, so only tid runs.
  resumeAndWaitSilent()
}

fun MonoMixedMonoLLDBDriver.resumeAndWaitSilent() {
  driverSupport.resumeAndWaitSilent()
}

fun <R> MonoMixedMonoLLDBDriver.withSuspendedProcessInternal(
  resumeDebuggerThreads: Boolean = true,
  throwIfMixedModeNotReady: Boolean,
  f: () -> R,
): R {
  // If the process is already suspended, f runs directly, with no second stop and no suspend-count
  // increment.
  if (isProcessSuspended()) return f()

  // Before the high-level process is ready, the process is not stopped: the call either throws or
  // just runs f.
  if (!isMixedModeHighProcessReady(driverSupport.session)) {
    if (throwIfMixedModeNotReady)
      throw IllegalStateException("Attempt to execute command while high level process is not yet ready")
    else
      return f()
  }

  try {
    stopWholeProcess(true)
    LOG.info("Process is fully suspended.")
    driverSupport.refresher.incrementSuspendCount()
    return f()
  }
  catch (exception: Throwable) {
    // Debugger command failures and finished executions are rethrown silently; any other error is
    // logged and then rethrown.
    if (exception !is DebuggerCommandException && exception !is ExecutionFinishedException)
      LOG.error("Error in withSuspendedProcess", exception)
    throw exception
  }
  finally {
    // This runs on both success and failure, so service threads resume even when f throws, unless
    // the caller opted out.
    if (resumeDebuggerThreads) {
      resumeManagedDebuggerServiceThreadsSilent()
    }
  }
}

fun MonoMixedMonoLLDBDriver.continueAllThreads(exceptThreads: Set<Long>, silent: Boolean, force: Boolean = false) {
  withSuspendedProcess(resumeDebuggerThreads = false) {
    threads.forEach {
      val tid = it.tid?.toLong()
      val isSeenByMono = exceptThreads.contains(tid)

      // Excepted threads stay frozen; the helper thread stays frozen too unless forced
      if (!isSeenByMono && (force || tid != (getLowLevelProcessOrThrow(driverSupport.session) as MixedModeMonoNativeDebugProcess).helperThreadNativeId))
        unfreezeThread(it)
      else
        freezeThread(it)
    }
  }

  // The freeze states set above take effect on this resume.
  if (silent) resumeAndWaitSilent() else resume()
}

fun MonoMixedMonoLLDBDriver.suspendProcessIfNeeded() {
  // The empty block only stops a running process; false leaves the service threads stopped.
  withSuspendedProcess(false) { }
}

fun <R> MonoMixedMonoLLDBDriver.withSuspendedProcess(resumeDebuggerThreads: Boolean = true, f: () -> R): R =
  withSuspendedProcessInternal(resumeDebuggerThreads, true, f)

fun <R> MonoMixedMonoLLDBDriver.withSuspendedProcessWaitForProcessResumed(
  f: () -> R
) = driverSupport.waitUntilSessionResumed {
  // Unlike withSuspendedProcess, this does not throw when the high-level process is not ready.
  withSuspendedProcessInternal(resumeDebuggerThreads = false, throwIfMixedModeNotReady = false, f = f)
}

fun MonoMixedMonoLLDBDriver.getFrameDescription(evaluationThreadId: Long, address: Long, domainId: Long?): MonoRuntimeFrameDescription {
  // For example, domainId 3 gives "set_domain 3", and null gives "remain".
  val domainArg = domainId?.let { "set_domain $it" } ?: "remain"
  val result = executeInterpreterCommand("jb_get_frame_description $evaluationThreadId $domainArg $address")
  return parseDescription(result)
}

fun MonoMixedMonoLLDBDriver.isMonoJittedFrame(topFrame: LLFrame, thread: LLThread): Boolean {

  // Frames that are not candidates return false without sending an interpreter command.
  val isManagedFrame = isMayBeMonoJittedFrame(topFrame)
  @Suppress("TestOnlyProblems")
  if (!isManagedFrame)
    return false

  val lowLevelDebuggerCanEvaluate = lowLevelDebuggerCanEvaluate(topFrame)
  assert(lowLevelDebuggerCanEvaluate)

  val address = topFrame.programCounter.unsignedLongValue
  // requireNotNull throws IllegalArgumentException if the thread has no tid.
  val evaluationThreadId = requireNotNull(thread.tid?.toLong())
  val frameDescription = getFrameDescription(
    evaluationThreadId,
    address,
    null
  )
  return frameDescription.isJittedCode()
}

private fun parseDescription(result: String): MonoRuntimeFrameDescription {
  return when {
    // Branch order matters: errors are checked first, then trampolines, then wrappers.
    result.contains("<error>") -> {
      LOG.warn("processing $result")
      getNativeFrameDescription()
    }
    // For trampolines, the whole result string is kept as the name.
    monoSteppingTrampolineFrames.any { result.contains(it) } -> MonoRuntimeFrameDescription(result, true, true, false, false)
    result.contains("(wrapper ") -> {
      //wrapper frame
      val methodName = result.substringAfter("\" ").substringBefore(" [")
      val wrapperType = result.contains("(wrapper managed-to-native) ")
      val runtimeInvokeWrapper = result.contains("(wrapper runtime-invoke) ")
      MonoRuntimeFrameDescription(methodName, false, false, wrapperType, runtimeInvokeWrapper)
    }
    else -> {
      //usual managed frame
      val methodName = result.substringAfter("\" ").substringBefore(" [")
      MonoRuntimeFrameDescription(methodName, false, false, false, false)
    }
  }
}
