// Stand-in for the native debugger platform's LLDB configuration: the LLDB framework comes from a setting (standin.lldb.home).
package com.jetbrains.cidr.execution.debugger.backend.lldb

import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import java.io.File

open class LLDBDriverConfiguration : DebuggerDriverConfiguration() {
  override val driverName: String get() = "LLDB"

  /** The folder that holds the LLDB framework for [architectureType]. */
  protected open fun getLLDBHome(architectureType: ArchitectureType): File =
    File(System.getProperty("standin.lldb.home") ?: "lldb", architectureType.id)

  open fun getBundledLLDBFrameworkFile(architectureType: ArchitectureType): File = File(getLLDBHome(architectureType), "LLDBFrontend")

  override fun createDriver(handler: DebuggerDriver.Handler, architectureType: ArchitectureType): DebuggerDriver =
    LLDBDriver(handler, this, architectureType)

  override fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine {
    val commandLine = GeneralCommandLine(listOf(getBundledLLDBFrameworkFile(architectureType).path))
    commandLine.environment.putAll(System.getenv())
    return commandLine
  }
}
