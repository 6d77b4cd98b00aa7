// Stand-in for the native debugger platform's LLDB configuration: the bundled LLDB folder holds, for each architecture, the frontend (here a launcher of gdb/MI) and the injected-thread library of mixed-mode debugging (here a shared library that only starts its helper thread in the debuggee, built with gcc where gcc is installed, else a blank placeholder); standin.lldb.home names another folder.
package com.jetbrains.cidr.execution.debugger.backend.lldb

import com.intellij.execution.configurations.GeneralCommandLine
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import java.io.File

open class LLDBDriverConfiguration : DebuggerDriverConfiguration() {
  /** The folder that holds the LLDB framework for [architectureType]. */
  protected open fun getLLDBHome(architectureType: ArchitectureType): File =
    File(System.getProperty("standin.lldb.home") ?: bundled.path, architectureType.id)

  open fun getBundledLLDBFrameworkFile(architectureType: ArchitectureType): File = File(getLLDBHome(architectureType), "LLDBFrontend")

  override fun createDriver(handler: DebuggerDriver.Handler, architectureType: ArchitectureType): LLDBDriver =
    LLDBDriver(handler, this, architectureType)

  override fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine {
    val commandLine = GeneralCommandLine(listOf(getBundledLLDBFrameworkFile(architectureType).path))
    commandLine.environment.putAll(System.getenv())
    return commandLine
  }

  private companion object {
    /** The injected library's source: once loaded, its helper thread waits in the debuggee. */
    const val INJECTED_THREAD = "#define _GNU_SOURCE\n#include <pthread.h>\n#include <unistd.h>\n" +
                                "static void *helper(void *arg) { for (;;) pause(); return arg; }\n" +
                                "__attribute__((constructor)) static void start(void) { pthread_t t; pthread_create(&t, 0, helper, 0); pthread_setname_np(t, \"injected thread\"); }\n"

    /** stubs/<build folder>/bundled/lldb. */
    val bundled: File by lazy {
      val classes = File(LLDBDriverConfiguration::class.java.protectionDomain.codeSource.location.toURI())
      classes.parentFile.resolve("bundled/lldb").also { home ->
        for (architecture in ArchitectureType.values()) {
          val dir = home.resolve(architecture.id).apply { mkdirs() }
          dir.resolve("LLDBFrontend").apply { writeText("#!/bin/sh\nexec gdb -q -nx --interpreter=mi2 \"$@\"\n"); setExecutable(true) }
          dir.resolve("lldb-injected-thread.dll").takeIf { it.length() == 0L }?.let { library ->
            val gcc = runCatching { ProcessBuilder("gcc", "-shared", "-fPIC", "-pthread", "-o", library.path, "-x", "c", "-").redirectErrorStream(true).start() }.getOrNull()
            gcc?.outputStream?.use { it.write(INJECTED_THREAD.toByteArray()) }
            if (gcc?.waitFor() != 0) library.writeBytes(ByteArray(0))
          }
        }
      }
    }
  }
}
