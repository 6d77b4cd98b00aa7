// Stand-in for the platform's process helpers: running a command as administrator with sudo.
package com.intellij.execution.util

import com.intellij.execution.configurations.GeneralCommandLine

object ExecUtil {
  /** [commandLine] run through sudo, which asks for the password ([prompt]) on its own terminal. */
  @JvmStatic fun sudoCommand(commandLine: GeneralCommandLine, prompt: String): GeneralCommandLine {
    val sudo = GeneralCommandLine(listOf("sudo", "-p", if (prompt.isEmpty()) "Password: " else "$prompt ") + commandLine.getCommandLineList(null))
    commandLine.workDirectory?.let { sudo.withWorkDirectory(it) }
    sudo.withEnvironment(commandLine.environment)
    return sudo
  }

  /** Runs [commandLine] to its end (or [timeoutMillis]) and answers what it printed and its exit code. */
  @JvmStatic fun execAndGetOutput(commandLine: GeneralCommandLine, timeoutMillis: Int): com.intellij.execution.process.ProcessOutput =
    com.intellij.execution.process.CapturingProcessHandler(commandLine).runProcess(timeoutMillis)

  @JvmStatic fun execAndGetOutput(commandLine: GeneralCommandLine): com.intellij.execution.process.ProcessOutput =
    com.intellij.execution.process.CapturingProcessHandler(commandLine).runProcess()
}
