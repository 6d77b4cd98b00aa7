// Stand-in for the generated protocol models of debugging unit tests: the backend describes the test
// runner process to start under the debugger, and hears back its output and its end.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IRdDynamic
import com.jetbrains.rd.util.reactive.Signal

/** How to start a test runner under the debugger. */
open class RdUnitTestDebuggerSessionStartDescriptor(
  val executablePath: String,
  val commandLineArgs: String,
  val workingDirPath: String,
  val environmentVariables: List<EnvironmentVariable>,
  val executeAsIs: Boolean = false,
  val assemblyToDebug: String? = null,
  val runtimeArguments: String? = null,
  val preferMono: Boolean = false,
  val isNative: Boolean = false,
  val isCoreClr: Boolean = true,
)

/** The start of a native (C++) test runner. */
class RdCppUnitTestDebuggerSessionStartDescriptor(
  executablePath: String, commandLineArgs: String, workingDirPath: String, environmentVariables: List<EnvironmentVariable>,
) : RdUnitTestDebuggerSessionStartDescriptor(executablePath, commandLineArgs, workingDirPath, environmentVariables, isNative = true, isCoreClr = false)

/** A debug session of unit tests: its start, the runner's output (null at its end), and termination both ways. */
open class RdUnitTestDebuggerSessionBase(val sessionStartDescriptor: RdUnitTestDebuggerSessionStartDescriptor) : IRdDynamic {
  val stdout = Signal<String?>()
  val stderr = Signal<String?>()
  /** Fired when the runner process has ended. */
  val terminated = Signal<Unit>()
  /** Fired by the backend to stop the runner. */
  val terminate = Signal<Unit>()
}
