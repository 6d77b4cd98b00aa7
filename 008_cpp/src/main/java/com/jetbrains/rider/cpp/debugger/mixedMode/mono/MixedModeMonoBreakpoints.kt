package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedMonoLLDBDriver
import com.jetbrains.rider.debugger.DotNetSuspendContext
import com.jetbrains.rider.debugger.getMonoMixedModeExtension
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking

private val breakpointIdRegex = Regex("""Breakpoint (\d+):""")

/**
 * Reads the id from LLDB's answer to a breakpoint command, e.g. "Breakpoint 3: where = ...".
 */
internal fun parseBreakpointId(output: String): Int =
  breakpointIdRegex.find(output)?.groupValues?.get(1)?.toInt()
  ?: throw DebuggerCommandException("No breakpoint was set: $output")

/**
 * Sets the breakpoint at which the helper thread is started (see [startThread]) and records its id.
 */
suspend fun setInitialBreakpoint(process: MixedModeMonoNativeDebugProcess) {
  process.activeInitialBreakpointId = process.postCommand { driver ->
    val monoModule = process.getMonoModuleName(driver as MonoMixedMonoLLDBDriver)
    parseBreakpointId(driver.executeInterpreterCommand("jb_set_initial_breakpoint \"$monoModule\""))
  }.await()
}

/**
 * At the initial breakpoint: starts the helper thread from the injected assembly, records its tid,
 * removes the initial breakpoint and lets the process run.
 */
fun startThread(process: MixedModeMonoNativeDebugProcess, driver: MonoMixedMonoLLDBDriver, stopPlace: DebuggerDriver.StopPlace) {
  val output = driver.executeInterpreterCommand("jb_start_helper_thread ${stopPlace.thread.tid} \"${driver.injectedThreadAssemblyPath}\"")
  process.helperThreadNativeId = output.split('\n').first().trim().toLongOrNull()
                                 ?: throw DebuggerCommandException("The helper thread did not start: $output")
  driver.executeInterpreterCommand("br delete ${process.activeInitialBreakpointId}")
  process.activeInitialBreakpointId = null
  driver.resume()
}

/**
 * Sets a breakpoint, for the stepping thread only, at the native function that the managed method
 * the thread stays on calls, and returns its id.
 */
fun setBreakpointInFunctionWeStepIn(
  driver: MonoMixedMonoLLDBDriver,
  steppingThreadId: Long,
  dotnetDebugProcess: com.jetbrains.rider.debugger.DotNetDebugProcess,
  process: MixedModeMonoNativeDebugProcess,
  suspendContext: DotNetSuspendContext
): Int {
  val description = runBlocking {
    dotnetDebugProcess.getMonoMixedModeExtension().getDescriptionOfNativeMethodWeStayOn(suspendContext)
  }
  return parseBreakpointId(driver.executeInterpreterCommand(
    "breakpoint set --address ${description.nativeFunctionAddress} --thread-id $steppingThreadId"))
}
