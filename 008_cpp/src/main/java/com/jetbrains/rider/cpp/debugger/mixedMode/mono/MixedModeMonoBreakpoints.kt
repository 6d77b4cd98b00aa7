package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedMonoLLDBDriver
import com.jetbrains.rider.debugger.DotNetSuspendContext
import com.jetbrains.rider.debugger.getMonoMixedModeExtension
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.future.await
import kotlinx.coroutines.runBlocking

private val breakpointIdRegex = Regex("""Breakpoint (\d+):""")

internal fun parseBreakpointId(output: String): Int =
  breakpointIdRegex.find(output)?.groupValues?.get(1)?.toInt()
  ?: throw DebuggerCommandException("No breakpoint was set: $output")

/**
 * Sets the initial breakpoint, on the Mono runtime's invoke of managed code, and records its id. Without a Mono runtime the
 * session ends with the reason.
 */
suspend fun setInitialBreakpoint(process: MixedModeMonoNativeDebugProcess) {
  try {
    process.activeInitialBreakpointId = process.postCommand { driver ->
      val monoModule = process.getMonoModuleName(driver as MonoMixedMonoLLDBDriver)
      parseBreakpointId(driver.executeInterpreterCommand("breakpoint set --shlib \"$monoModule\" --name mono_runtime_invoke"))
    }.await()
  }
  catch (e: Exception) {
    if (e is CancellationException) throw e
    process.session.reportError("Mixed-mode debugging cannot start: ${e.message}")
    process.session.stop()
    throw CancellationException(e.message)
  }
}

fun startThread(process: MixedModeMonoNativeDebugProcess, driver: MonoMixedMonoLLDBDriver, stopPlace: DebuggerDriver.StopPlace) {
  val before = driver.threads.mapNotNull { it.tid }.toSet()
  driver.executeInterpreterCommand("process load \"${driver.injectedThreadAssemblyPath}\"")
  process.helperThreadNativeId = driver.threads.mapNotNull { it.tid }.firstOrNull { it !in before }
                                 ?: throw DebuggerCommandException("The helper thread did not start at ${stopPlace.frame}")
  driver.executeInterpreterCommand("br delete ${process.activeInitialBreakpointId}")
  process.activeInitialBreakpointId = null
  driver.resume()
}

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
