/*
 * Launches a command line in a new console window on Windows through JNA's CreateProcessW, not
 * through Java's process API. It then tracks the child by its raw process handle and pid. A
 * WinProcessWatchDog polls that handle for liveness and exit code. The termination callback is
 * attached once start is notified. Handles are closed when the handler's lifetime ends, and
 * stopping tries a graceful end on a pooled thread before forcing TerminateProcess.
 */
package com.jetbrains.rider.run

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessUtil
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.sun.jna.Memory
import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.WinBase
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.platform.win32.WinNT
import com.sun.jna.ptr.IntByReference

class WinExternalConsoleProcessHandler(commandLine: GeneralCommandLine) : ExternalConsoleProcessHandler(commandLine) {
  companion object {
    private val logger = Logger.getInstance(WinExternalConsoleProcessHandler::class.java)
  }
  /**
   * Assigned only after CreateProcessW succeeds.
   */
  private val pid: Int
  private val watchDog: ProcessWatchDog

  /**
   * Stays open until the lifetime ends and closeHandles runs.
   */
  val handle: WinNT.HANDLE

  init {
    require(SystemInfo.isWindows)
    val commandLineString = commandLineString + "\u0000" // Null terminate the command line string for Win32 API
    // The environment block below sorts variables by name and writes each one as name=value plus
    // NUL, with one extra NUL at the end, encoded as UTF-16LE in native memory; an empty map gives
    // null, so the child inherits the parent environment.
    val workingDirectory = commandLine.workingDirectory?.toString()
    // Prepare environment block
    val env = commandLine.effectiveEnvironment
            .toMutableMap()
            .toSortedMap()
            .takeIf { it.isNotEmpty() }
            ?.let { it.map { (k, v) -> "$k=$v\u0000" } .joinToString("", postfix = "\u0000").toByteArray(Charsets.UTF_16LE) }
            ?.let { Memory(it.size.toLong()).apply { write(0, it, 0, it.size) } }
    val startupInfo = WinBase.STARTUPINFO()
    val processInformation = WinBase.PROCESS_INFORMATION()
    // With a null application name, the executable is taken from the first token of the command
    // line.
    val result = Kernel32.INSTANCE.CreateProcessW(
        null,
        commandLineString.toCharArray(),
        null,
        null,
        false,
        // CREATE_NEW_CONSOLE | CREATE_NEW_PROCESS_GROUP | CREATE_UNICODE_ENVIRONMENT
        WinDef.DWORD(1552L),
        env,
        workingDirectory,
        startupInfo,
        processInformation
    )
    // On failure nothing is assigned and the exception carries the GetLastError code.
    if (!result) {
      val lastError = Kernel32.INSTANCE.GetLastError()
      throw RuntimeException("CreateProcessW failed with error code: $lastError")
    }

    handle = processInformation.hProcess
    pid = processInformation.dwProcessId.toInt()

    // Both the process and thread handles are closed, even though only the process handle is used
    // afterwards.
    lifetimeDefinition.lifetime.onTermination { closeHandles(processInformation) }
    // The watchdog gets its exit status by querying the process handle through queryExitCode.
    watchDog = WinProcessWatchDog(handle, commandLine.getPresentableName()) {
      queryExitCode(this)
    }
    // The termination callback is attached only on start notification, so termination cannot be
    // reported before start.
    addProcessListener(object : ProcessAdapter() {
      override fun startNotified(event: ProcessEvent) {
        getWatchDog().setTerminationCallback(this@WinExternalConsoleProcessHandler::notifyProcessTerminated)
      }
    })
  }

  override fun getPid() = pid
  override fun getWatchDog(): ProcessWatchDog = watchDog

  override fun destroyProcessImpl() {
    // Runs on a pooled thread so a slow graceful attempt does not block the caller.
    executeOnPooledThread {
      terminateGracefully(this)
    }
  }

  override fun killProcess() {
    // The process is forced to exit with code -1, and a failure throws with the Windows error
    // code.
    if (!Kernel32.INSTANCE.TerminateProcess(handle, -1)) {
      val lastError = Kernel32.INSTANCE.GetLastError()
      throw RuntimeException("TerminateProcess failed with error code: $lastError")
    }
  }

  private fun closeHandles(processInformation: WinBase.PROCESS_INFORMATION) {
    Kernel32.INSTANCE.CloseHandle(processInformation.hProcess)
    Kernel32.INSTANCE.CloseHandle(processInformation.hThread)
  }

  private fun queryExitCode(handler: WinExternalConsoleProcessHandler): Int {
    val exitCode = IntByReference()
    // A query failure throws with the pid instead of returning a made-up code.
    if (!Kernel32.INSTANCE.GetExitCodeProcess(handler.handle, exitCode)) {
      throw RuntimeException("Failed to get exit code for process ${handler.pid}")
    }
    return exitCode.value
  }

  private fun terminateGracefully(handler: WinExternalConsoleProcessHandler) {
    // Any exception from the graceful attempt falls back to a forced kill, and an exception from
    // that kill is not caught here.
    try {
      OSProcessUtil.terminateProcessGracefully(handler.pid)
    } catch (e: Exception) {
      logger.warn("Failed to terminate process gracefully, so it will be terminated forcefully", e)
      handler.killProcess()
    }
  }
}
