/*
 * Configures an LLDB driver for mixed-mode debugging of an already running process given by pid.
 * createDriver builds a Mono-aware driver and passes it the path of a DLL expected next to the
 * bundled LLDB framework. createDriverCommandLine extends the base command line so that the
 * driver's Windows symbol search path also includes the directory of the target process's
 * executable.
 */
package com.jetbrains.rider.cpp.debugger

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver
import com.jetbrains.rider.cpp.debugger.mixedMode.mono.driver.MonoMixedMonoLLDBDriver
import java.nio.file.Path
import java.nio.file.Paths

private val LOG = Logger.getInstance(MixedModeRiderLLDBDriverConfiguration::class.java)

private const val _NT_SYMBOL_PATH = "_NT_SYMBOL_PATH"

class MixedModeRiderLLDBDriverConfiguration(val pid: Int) : RiderCppLLDBDriverConfiguration() {

  override fun createDriver(handler: DebuggerDriver.Handler, architectureType: ArchitectureType): LLDBDriver {
    val injectedThreadAssemblyPath: Path = getBundledLLDBFrameworkFile(architectureType).parentFile.resolve(
      "lldb-injected-thread.dll").toPath()
    // This check only runs when JVM assertions are enabled; otherwise a missing DLL path is handed
    // to the driver unchecked.
    assert(injectedThreadAssemblyPath.toFile().exists())
    val driver = MonoMixedMonoLLDBDriver(handler, this, architectureType, injectedThreadAssemblyPath)
    configureDriver(driver)
    return driver
  }

  override fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine {
    val generalCommandLine = super.createDriverCommandLine(driver, architectureType)
    val prevValue = generalCommandLine.environment[_NT_SYMBOL_PATH] ?: ""
    val unityDir = getPathToUnityDir()
    LOG.info("Unity directory found: $unityDir")
    // The directory and a trailing ';' are appended to any inherited value. For example, with no
    // prior value and the directory C:\Unity\Editor, the variable becomes "C:\Unity\Editor;".
    generalCommandLine.environment[_NT_SYMBOL_PATH] = "$prevValue$unityDir;"
    return generalCommandLine
  }

  /**
   * Throws IllegalStateException if the pid no longer maps to a live process or the OS does not
   * report its executable. That exception propagates out of createDriverCommandLine, so the driver
   * command line is never built.
   */
  private fun getPathToUnityDir(): Path {
    val unityProcessHandle = ProcessHandle.of(pid.toLong()).orElseThrow {
      IllegalStateException("Cannot find Unity process with pid $pid")
    }

    val unityProcessCommand = unityProcessHandle.info().command().orElseThrow {
      IllegalStateException("Cannot find command line for Unity process with pid $pid")
    }

    return Paths.get(unityProcessCommand).parent
  }
}
