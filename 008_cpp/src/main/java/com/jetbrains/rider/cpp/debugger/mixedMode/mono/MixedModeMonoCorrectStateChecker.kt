/*
 * Judges whether stopping on a thread could break the Mono mixed-mode debugger.
 */
package com.jetbrains.rider.cpp.debugger.mixedMode.mono

import com.intellij.openapi.diagnostic.logger
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedMonoLLDBDriver

private val LOG = logger<Any>()
val monoDebugThreads = setOf("Debugger agent")

fun stopHereMayBreakDebugger(driver: MonoMixedMonoLLDBDriver, stopPlace: DebuggerDriver.StopPlace): Boolean {
  // Threads named in monoDebugThreads answer true with no driver call.
  if (stopPlace.thread.name in monoDebugThreads) {
    LOG.info("We are stopped in mono debugger dedicated threads. It's better to continue execution asap")
    return true
  }

  val command = "jb_stop_here_may_break_mixed_debug ${stopPlace.thread.tid}"
  val result = driver.executeInterpreterCommand(command)
  LOG.info("Command $command returned $result")
  // Only the first output line counts, and toBoolean gives true just for "true" in any letter
  // case, so "True\nx" yields true and "1" yields false.
  val stopMayLeadToDebuggerBreak = result.split('\n').first().toBoolean()
  
  return stopMayLeadToDebuggerBreak
}
