// Stand-in for the platform's list of the machine's processes, read through the JDK.
package com.intellij.execution.process.impl

import com.intellij.execution.process.ProcessInfo
import java.io.File

object ProcessListUtil {
  @JvmStatic
  fun getProcessList(): Array<ProcessInfo> = ProcessHandle.allProcesses().toList().mapNotNull { handle ->
    val info = handle.info()
    val command = info.command().orElse(null) ?: return@mapNotNull null
    val args = info.arguments().map { it.joinToString(" ") }.orElse("")
    val commandLine = info.commandLine().orElse(command)
    ProcessInfo(handle.pid().toInt(), commandLine, File(command).name, args, command)
  }.toTypedArray()
}
